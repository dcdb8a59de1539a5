// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

/**
 * Called after a committed write transaction that touched the class of the watched results or
 * object. It runs on the Looper of the thread that registered it, when that thread has one.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
