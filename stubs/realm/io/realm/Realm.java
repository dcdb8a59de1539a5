// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.IdentityHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One open handle on a Realm. Every instance of a configuration reads and writes the same
 * in-memory store, from any thread; each caller closes the instance it opened.
 */
public class Realm {

    private static final Gson GSON = new Gson();
    /**
     * Runs async transactions one after another on a background thread, in the order asked.
     */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RealmAsyncTransaction");
            thread.setDaemon(true);
            return thread;
        }
    });

    static volatile Context applicationContext;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forPath(configuration.getPath());
        store.opened();
    }

    /**
     * Remembers the application context whose files directory RealmConfiguration.Builder uses. The
     * latest call wins, so a new application (a new test) gets a new, empty store.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    /**
     * Each call builds a new handle, and handles work from any thread. Realm instead keeps one
     * reference-counted instance per thread and rejects use from another thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Parses a JSON array of clazz with Gson and stores every element, nested RealmObjects and
     * RealmLists included, updating stored objects with the same primary key. A null or empty
     * string stores nothing.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        if (clazz == null || json == null || json.length() == 0) {
            return;
        }
        store.checkInTransaction();
        checkHasPrimaryKey(clazz);
        E[] objects = (E[]) GSON.fromJson(json, Array.newInstance(clazz, 0).getClass());
        if (objects == null) {
            return;
        }
        IdentityHashMap<RealmObject, RealmObject> seen = new IdentityHashMap<>();
        for (E object : objects) {
            if (object != null) {
                store.upsert(object, seen);
            }
        }
    }

    /**
     * Stores the object and what it links to, or updates the stored object with its primary key.
     * Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.checkInTransaction();
        checkHasPrimaryKey(object.getClass());
        return (E) store.upsert(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    /**
     * Deletes every stored object of the class. Objects linking to them keep their references,
     * which read as invalid.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        store.checkInTransaction();
        store.deleteAll(clazz);
    }

    /**
     * Runs the transaction and commits it; if it throws, every change it made is undone and the
     * exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        store.beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.cancelTransaction();
            throw e;
        }
        store.commitTransaction();
    }

    /**
     * Runs the transaction on a background thread with its own Realm instance, then calls
     * onSuccess or onError on this thread's Looper, or on the background thread when this thread
     * has no Looper. Without onError a failure is thrown there instead.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        // With no Looper, the callbacks run on the background thread here. Realm refuses callbacks
        // on such a thread. It also returns a RealmAsyncTask that can cancel the work, where this
        // method returns nothing.
        Looper looper = Looper.myLooper();
        final Handler handler = looper != null ? new Handler(looper) : null;
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                Realm bgRealm = Realm.getInstance(configuration);
                try {
                    bgRealm.executeTransaction(transaction);
                } catch (Throwable e) {
                    failure = e;
                } finally {
                    bgRealm.close();
                }
                final Throwable error = failure;
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        } else {
                            throw new RuntimeException("Async transaction failed", error);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(callback);
                } else {
                    callback.run();
                }
            }
        });
    }

    /**
     * Closes this instance: its results stop calling listeners, and once every instance of the
     * configuration is closed, stored objects read as invalid. A second call does nothing.
     */
    public void close() {
        if (!closed) {
            closed = true;
            store.closed(this);
        }
    }

    boolean isClosed() {
        return closed;
    }

    RealmStore getStore() {
        return store;
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmStore.primaryKeyField(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    /**
     * The work of a write transaction, given the Realm it runs in.
     */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
