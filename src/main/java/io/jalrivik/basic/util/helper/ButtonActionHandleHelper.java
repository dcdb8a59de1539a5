package io.jalrivik.basic.util.helper;

import android.view.View;

/** Guards buttons against a quick second tap (shell). */
public class ButtonActionHandleHelper {

    public void handleDoubleTapButton(View button) {
    }
}
