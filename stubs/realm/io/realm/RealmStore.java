// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/**
 * The data of one Realm, shared by every Realm instance opened on its configuration. Objects are
 * kept as the app's own RealmObject subclasses, one table per class in insertion order, with an
 * index on the @PrimaryKey field. One lock guards it: a write transaction holds it from begin to
 * commit, and every query takes it, so readers on other threads never see half a transaction.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, ArrayList<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> primaryKeys = new HashMap<>();
    private final AtomicInteger openCount = new AtomicInteger();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    /**
     * Bumped on every change, so RealmResults know when to run their query again.
     */
    private volatile int modCount;

    // State of the running write transaction, only touched by the thread holding the lock.
    private boolean inTransaction;
    private Set<Class<?>> touched;
    private Map<Class<?>, ArrayList<RealmObject>> tableBackup;
    private Map<RealmObject, Object[]> fieldBackup;
    private List<RealmObject> added;
    private List<RealmObject> deleted;

    /**
     * The store for a Realm path, made empty the first time the path is opened.
     */
    static RealmStore forPath(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore();
                STORES.put(path, store);
            }
            return store;
        }
    }

    void opened() {
        openCount.incrementAndGet();
    }

    /**
     * Drops the listeners of the closing instance. Once no instance is open, objects read as
     * invalid and their listeners are dropped too.
     */
    void closed(Realm realm) {
        for (Registration registration : registrations) {
            if (registration.realm == realm) {
                registrations.remove(registration);
            }
        }
        if (openCount.decrementAndGet() <= 0) {
            for (Registration registration : registrations) {
                if (registration.realm == null) {
                    registrations.remove(registration);
                }
            }
        }
    }

    boolean isOpen() {
        return openCount.get() > 0;
    }

    int getModCount() {
        return modCount;
    }

    void lock() {
        lock.lock();
    }

    void unlock() {
        lock.unlock();
    }

    // ---------------------------------------------------------------- transactions

    void beginTransaction() {
        lock.lock();
        if (inTransaction) {
            // Only the thread already in the transaction can get the lock back.
            lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        touched = new HashSet<>();
        tableBackup = new HashMap<>();
        fieldBackup = new IdentityHashMap<>();
        added = new ArrayList<>();
        deleted = new ArrayList<>();
    }

    /**
     * Ends the transaction, then tells the listeners of every class it touched.
     */
    void commitTransaction() {
        checkInTransaction();
        Set<Class<?>> changed = touched;
        endTransaction();
        lock.unlock();
        if (!changed.isEmpty()) {
            notifyListeners(changed);
        }
    }

    /**
     * Puts back every table, object field and deleted object as they were at begin.
     */
    void cancelTransaction() {
        checkInTransaction();
        for (RealmObject object : deleted) {
            object.deleted = false;
        }
        for (RealmObject object : added) {
            // In this stub, an object added in the cancelled transaction goes back to reading as
            // valid, like a never-stored object. In Realm, an object created in a cancelled
            // transaction reads as invalid.
            object.store = null;
        }
        for (Map.Entry<RealmObject, Object[]> entry : fieldBackup.entrySet()) {
            restoreFields(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Class<?>, ArrayList<RealmObject>> entry : tableBackup.entrySet()) {
            tables.put(entry.getKey(), entry.getValue());
            rebuildPrimaryKeyIndex(entry.getKey());
        }
        modCount++;
        endTransaction();
        lock.unlock();
    }

    private void endTransaction() {
        inTransaction = false;
        touched = null;
        tableBackup = null;
        fieldBackup = null;
        added = null;
        deleted = null;
    }

    /**
     * Writes are allowed only inside a transaction of the calling thread.
     */
    void checkInTransaction() {
        if (!inTransaction || !lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---------------------------------------------------------------- writes

    /**
     * Stores the object and every RealmObject it links to, directly or through a RealmList. An
     * object whose primary key is already stored updates the stored one in place, so callers that
     * hold it see the new values; any other object is taken over as it is. Returns the stored
     * object.
     */
    RealmObject upsert(RealmObject object, Map<RealmObject, RealmObject> seen) {
        if (object.store == this && !object.deleted) {
            return object;
        }
        RealmObject done = seen.get(object);
        if (done != null) {
            return done;
        }
        Class<?> type = object.getClass();
        Field primaryKey = primaryKeyField(type);
        RealmObject existing = null;
        if (primaryKey != null) {
            existing = primaryKeyIndex(type).get(read(primaryKey, object));
        }
        // When no primary key matches, this stub makes the passed object itself the stored one.
        // Realm's copyToRealm and copyToRealmOrUpdate instead leave the argument unmanaged and
        // return a separate managed object.
        RealmObject target = existing != null ? existing : object;
        seen.put(object, target);

        List<Field> fields = fields(type);
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = upsert((RealmObject) value, seen);
            } else if (value instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) {
                    items.add(item instanceof RealmObject ? upsert((RealmObject) item, seen) : item);
                }
                value = items;
            }
            values[i] = value;
        }

        if (existing == null) {
            backupTable(type);
            table(type).add(object);
            if (primaryKey != null) {
                primaryKeyIndex(type).put(read(primaryKey, object), object);
            }
            object.store = this;
            object.deleted = false;
            added.add(object);
        } else if (!fieldBackup.containsKey(existing)) {
            fieldBackup.put(existing, backupFields(existing));
        }
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                // A stored object never has a null list; a list already stored is refilled in
                // place so that references to it stay current.
                RealmList<Object> list = cast(read(field, target));
                if (list == null) {
                    list = new RealmList<>();
                    write(field, target, list);
                }
                List<?> items = values[i] == null ? new ArrayList<>() : (List<?>) values[i];
                list.clear();
                list.addAll(items);
            } else {
                write(field, target, values[i]);
            }
        }
        touched.add(type);
        modCount++;
        return target;
    }

    /**
     * Removes the objects from their tables; they read as invalid from then on.
     */
    boolean delete(Collection<? extends RealmObject> objects) {
        Map<Class<?>, Set<RealmObject>> byType = new HashMap<>();
        for (RealmObject object : objects) {
            if (object.store != this || object.deleted) {
                continue;
            }
            Set<RealmObject> set = byType.get(object.getClass());
            if (set == null) {
                set = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
                byType.put(object.getClass(), set);
            }
            set.add(object);
        }
        for (Map.Entry<Class<?>, Set<RealmObject>> entry : byType.entrySet()) {
            Class<?> type = entry.getKey();
            final Set<RealmObject> set = entry.getValue();
            backupTable(type);
            table(type).removeIf(new Predicate<RealmObject>() {
                @Override
                public boolean test(RealmObject object) {
                    return set.contains(object);
                }
            });
            Field primaryKey = primaryKeyField(type);
            for (RealmObject object : set) {
                if (primaryKey != null) {
                    primaryKeyIndex(type).remove(read(primaryKey, object));
                }
                object.deleted = true;
                deleted.add(object);
            }
            touched.add(type);
        }
        if (byType.isEmpty()) {
            return false;
        }
        modCount++;
        return true;
    }

    void deleteAll(Class<?> type) {
        delete(new ArrayList<>(table(type)));
    }

    private void backupTable(Class<?> type) {
        if (!tableBackup.containsKey(type)) {
            tableBackup.put(type, new ArrayList<>(table(type)));
        }
    }

    private Object[] backupFields(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Object value = read(fields.get(i), object);
            values[i] = value instanceof RealmList ? new ListBackup((RealmList<?>) value) : value;
        }
        return values;
    }

    private void restoreFields(RealmObject object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        for (int i = 0; i < fields.size(); i++) {
            Object value = values[i];
            if (value instanceof ListBackup) {
                ListBackup backup = (ListBackup) value;
                backup.list.clear();
                backup.list.addAll(backup.items);
                value = backup.list;
            }
            write(fields.get(i), object, value);
        }
    }

    private void rebuildPrimaryKeyIndex(Class<?> type) {
        Field primaryKey = primaryKeyField(type);
        if (primaryKey == null) {
            return;
        }
        Map<Object, RealmObject> index = primaryKeyIndex(type);
        index.clear();
        for (RealmObject object : table(type)) {
            index.put(read(primaryKey, object), object);
        }
    }

    // ---------------------------------------------------------------- reads

    /**
     * The stored objects of a class in insertion order. Call with the lock held.
     */
    List<RealmObject> objects(Class<?> type) {
        return table(type);
    }

    private ArrayList<RealmObject> table(Class<?> type) {
        ArrayList<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    private Map<Object, RealmObject> primaryKeyIndex(Class<?> type) {
        Map<Object, RealmObject> index = primaryKeys.get(type);
        if (index == null) {
            index = new HashMap<>();
            primaryKeys.put(type, index);
        }
        return index;
    }

    /**
     * Every value a dotted field path reaches from the object, e.g. "category.parentCategoryId".
     * A RealmList on the way is followed into each element; a null link reaches nothing.
     */
    static void collectValues(Object object, String[] path, int index, List<Object> out) {
        Object value = read(field(object.getClass(), path[index]), object);
        if (index == path.length - 1) {
            out.add(value);
        } else if (value instanceof RealmList) {
            for (Object item : (RealmList<?>) value) {
                if (item != null) {
                    collectValues(item, path, index + 1, out);
                }
            }
        } else if (value != null) {
            collectValues(value, path, index + 1, out);
        }
    }

    // ---------------------------------------------------------------- reflection

    /**
     * The stored fields of a model class: declared fields of the class and its superclasses below
     * RealmObject, except static and transient ones.
     */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Field primaryKeyField(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static RealmList<Object> cast(Object list) {
        return (RealmList<Object>) list;
    }

    // ---------------------------------------------------------------- listeners

    /**
     * Registers a listener on a RealmResults (realm is its instance) or a RealmObject (realm is
     * null). The same listener on the same target is kept once.
     */
    void addListener(Object target, RealmChangeListener<?> listener, Realm realm) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (find(target, listener) == null) {
            // A thread without a Looper gets no Handler here, so its listener runs directly on the
            // committing thread. Realm instead refuses to add a change listener on a thread
            // without a Looper and throws IllegalStateException.
            Looper looper = Looper.myLooper();
            registrations.add(new Registration(target, listener, realm, looper != null ? new Handler(looper) : null));
        }
    }

    void removeListener(Object target, RealmChangeListener<?> listener) {
        Registration registration = find(target, listener);
        if (registration != null) {
            registrations.remove(registration);
        }
    }

    private Registration find(Object target, RealmChangeListener<?> listener) {
        for (Registration registration : registrations) {
            if (registration.target == target && registration.listener.equals(listener)) {
                return registration;
            }
        }
        return null;
    }

    private void notifyListeners(Set<Class<?>> changed) {
        for (Registration registration : registrations) {
            Class<?> type = registration.target instanceof RealmResults
                    ? ((RealmResults<?>) registration.target).getType()
                    : registration.target.getClass();
            if (changed.contains(type)) {
                registration.deliver();
            }
        }
    }

    private final class Registration implements Runnable {
        final Object target;
        final RealmChangeListener<?> listener;
        final Realm realm;
        final Handler handler;

        Registration(Object target, RealmChangeListener<?> listener, Realm realm, Handler handler) {
            this.target = target;
            this.listener = listener;
            this.realm = realm;
            this.handler = handler;
        }

        void deliver() {
            if (handler != null) {
                handler.post(this);
            } else {
                run();
            }
        }

        /**
         * Calls the listener unless it was removed or its Realm closed in the meantime.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (registrations.contains(this) && (realm == null ? isOpen() : !realm.isClosed())) {
                ((RealmChangeListener<Object>) listener).onChange(target);
            }
        }
    }

    private static final class ListBackup {
        final RealmList<Object> list;
        final List<Object> items;

        ListBackup(RealmList<?> list) {
            this.list = cast(list);
            this.items = new ArrayList<>(list);
        }
    }
}
