// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

/**
 * Base of the app's stored model classes. A stored object is the very instance the store keeps,
 * so it always shows the current data. The fields here are transient so Gson and the store leave
 * them out of the model.
 */
public abstract class RealmObject {

    /**
     * The store holding this object, or null while it is not stored.
     */
    transient volatile RealmStore store;
    transient volatile boolean deleted;

    /**
     * False once the object was deleted, or once every Realm instance of its store is closed. An
     * object that was never stored is valid.
     */
    public final boolean isValid() {
        if (deleted) {
            return false;
        }
        RealmStore current = store;
        return current == null || current.isOpen();
    }

    /**
     * Calls the listener with this object after each committed transaction that touched its
     * class, on the registering thread's Looper when it has one.
     */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        RealmStore current = store;
        if (current == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed");
        }
        // This stub also accepts a listener added on a thread without a Looper, whereas Realm
        // throws IllegalStateException in that case.
        current.addListener(this, listener, null);
    }

    public final void removeChangeListener(RealmChangeListener<?> listener) {
        RealmStore current = store;
        if (current != null) {
            current.removeListener(this, listener);
        }
    }
}
