/*
 * Relays connectivity broadcasts to one registered listener and offers a static check of the
 * current network. onReceive ignores the broadcast's contents and re-queries the network through
 * isConnected.
 */
package io.jalrivik.basic.util.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.jalrivik.basic.JalrivikApp;

/**
 * Tells the screen in front about connectivity changes. JalrivikApp registers it for
 * CONNECTIVITY_ACTION, and each screen sets itself as the listener in onResume.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and single: the last screen to set it receives every change until it is replaced or
     * cleared.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving when no listener is set are dropped, not queued.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * True when the device has an active network that is connected or connecting.
     */
    public static boolean isConnected() {
        // Uses the application context from JalrivikApp rather than the receiver's context, so it
        // can be called from anywhere once the app exists.
        ConnectivityManager connectivityManager = (ConnectivityManager) JalrivikApp.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
