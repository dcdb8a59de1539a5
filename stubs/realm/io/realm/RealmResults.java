// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The live answer of a query: it runs the query again whenever the store changed since the last
 * read, so it always lists the current matching objects. It cannot be changed directly.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private int rowsModCount;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    Class<E> getType() {
        return query.getType();
    }

    /**
     * The current matches. A list once handed out is never changed, so iterating it is safe
     * while other threads write.
     */
    private synchronized List<E> rows() {
        // There is no thread check here: this stub serves any thread, whereas Realm throws
        // IllegalStateException when results are read from a thread other than the one that opened
        // their Realm.
        RealmStore store = realm.getStore();
        store.lock();
        try {
            // This stub shows another thread's committed changes on the very next read. In Realm,
            // results change only once this thread's Realm advances to the new version, on its
            // Looper or by refresh.
            if (rows == null || rowsModCount != store.getModCount()) {
                rowsModCount = store.getModCount();
                rows = Collections.unmodifiableList(query.run());
            }
            return rows;
        } finally {
            store.unlock();
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    @Override
    public int indexOf(Object object) {
        return rows().indexOf(object);
    }

    /**
     * Deletes every object currently in the results; it must run inside a write transaction.
     * Returns whether anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        RealmStore store = realm.getStore();
        store.checkInTransaction();
        return store.delete(rows());
    }

    /**
     * Calls the listener with these results after each committed transaction that touched their
     * class, while this Realm instance is open, on the registering thread's Looper if it has one.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.getStore().addListener(this, listener, realm);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.getStore().removeListener(this, listener);
    }
}
