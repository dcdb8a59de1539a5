/*
 * Sets up app-wide plumbing once per process. It keeps the Application object in a static field
 * and registers two receivers on the application context: one for network changes and one for the
 * three catalogue cache update actions. Screens then point each receiver at themselves through the
 * two setters. Each receiver reads a single static listener field, so only the screen that set it
 * last is told.
 */
package io.jalrivik.basic;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;

/**
 * The application: registers the connectivity and cache refresh receivers once for the whole app
 * and lets each screen name itself as their listener.
 */
public class JalrivikApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static JalrivikApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter realmDbUpdateFilter = new IntentFilter();
        realmDbUpdateFilter.addAction(RealmDbUpdateReceiver.REALM_DB_UPDATE_PROGRESS);
        realmDbUpdateFilter.addAction(RealmDbUpdateReceiver.REALM_DB_UPDATE_COMPLETE);
        realmDbUpdateFilter.addAction(RealmDbUpdateReceiver.REALM_DB_UPDATE_FAILED);
        registerReceiver(new RealmDbUpdateReceiver(), realmDbUpdateFilter);
    }

    public static synchronized JalrivikApp getInstance() {
        return instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public void setRealmDbListener(RealmDbUpdateReceiver.RealmDbUpdateListener listener) {
        RealmDbUpdateReceiver.realmDbUpdateListener = listener;
    }
}
