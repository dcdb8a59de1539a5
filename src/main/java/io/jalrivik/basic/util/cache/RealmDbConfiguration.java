/*
 * Gives every caller a fresh instance of one named Realm with default settings. The caller closes
 * each instance it gets.
 */
package io.jalrivik.basic.util.cache;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the Realm that caches the catalogue, favourites and postal codes. Every caller gets its own
 * instance of the same Realm and closes it when done.
 */
public class RealmDbConfiguration {

    /**
     * Renaming the file points at a new, empty Realm, so the cached data would have to be
     * downloaded again.
     */
    private static final String REALM_DB_NAME = "jalrivik.realm";

    /**
     * Realm.init is repeated on every call, so any screen or task can be the first to open it.
     */
    public static Realm getRealm(Context context) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name(REALM_DB_NAME)
                .build();
        // Each getInstance call is counted, and the Realm stays open until every instance has been
        // closed.
        return Realm.getInstance(configuration);
    }
}
