/*
 * Forwards three custom refresh actions to one static listener, choosing the callback by the
 * intent's action.
 */
package io.jalrivik.basic.util.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the catalogue cache refresh broadcasts on to the screen in front. The refresh sends them
 * with ContextHelper.broadcastIntent; JalrivikApp registers this receiver for the three actions.
 */
public class RealmDbUpdateReceiver extends BroadcastReceiver {

    /**
     * These action strings must match the ones the refresh sends and the ones the receiver is
     * registered for.
     */
    public static final String REALM_DB_UPDATE_PROGRESS = "io.jalrivik.basic.REALM_DB_UPDATE_PROGRESS";
    public static final String REALM_DB_UPDATE_COMPLETE = "io.jalrivik.basic.REALM_DB_UPDATE_COMPLETE";
    public static final String REALM_DB_UPDATE_FAILED = "io.jalrivik.basic.REALM_DB_UPDATE_FAILED";

    /**
     * Static and single: the last screen to set it gets the callbacks.
     */
    public static RealmDbUpdateListener realmDbUpdateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, the broadcast is dropped and not replayed later.
        if (realmDbUpdateListener == null) {
            return;
        }
        // Actions other than the three are ignored.
        if (REALM_DB_UPDATE_PROGRESS.equals(intent.getAction())) {
            realmDbUpdateListener.updateProgress();
        } else if (REALM_DB_UPDATE_COMPLETE.equals(intent.getAction())) {
            realmDbUpdateListener.updateComplete();
        } else if (REALM_DB_UPDATE_FAILED.equals(intent.getAction())) {
            realmDbUpdateListener.updateFailed();
        }
    }

    public interface RealmDbUpdateListener {
        void updateProgress();

        void updateComplete();

        void updateFailed();
    }
}
