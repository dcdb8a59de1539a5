/*
 * Stops a button from acting twice on quick taps: it turns the button's clickability off at once
 * and posts a delayed task on a main-thread Handler that turns it back on after the guard period.
 */
package io.jalrivik.basic.util.helper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Guards buttons against a quick second tap. */
public class ButtonActionHandleHelper {

    /**
     * How long a tapped button stays unclickable.
     */
    private static final long DOUBLE_TAP_GUARD_MILLIS = 1000;

    /**
     * Bound to the main looper, so the delayed re-enable always runs on the UI thread that owns
     * the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Makes the tapped button unclickable and clickable again after a second, so a second tap
     * in between does not run its action twice.
     */
    public void handleDoubleTapButton(final View button) {
        button.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setClickable(true);
            }
        }, DOUBLE_TAP_GUARD_MILLIS);
    }
}
