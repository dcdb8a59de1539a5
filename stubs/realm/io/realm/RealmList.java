// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model class. It is a plain ArrayList so Gson can fill it; the store refills a
 * stored object's list in place when that object is updated, so a reference to it stays current.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
