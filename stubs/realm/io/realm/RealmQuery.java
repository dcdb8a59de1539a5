// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Conditions on the objects of one class, all of which must hold. Field names are the declared
 * field names; a dotted path such as "category.parentCategoryId" follows links and RealmLists, and
 * holds when any value it reaches matches.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    private RealmQuery(RealmQuery<E> query) {
        this.realm = query.realm;
        this.type = query.type;
        this.conditions.addAll(query.conditions);
    }

    Class<E> getType() {
        return type;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Matcher() {
            @Override
            public boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Long value) {
        return add(fieldName, new Matcher() {
            @Override
            public boolean matches(Object fieldValue) {
                if (value == null || fieldValue == null) {
                    return value == fieldValue;
                }
                return fieldValue instanceof Number && ((Number) fieldValue).longValue() == value;
            }
        });
    }

    /**
     * Holds when the field equals one of the values (null included); an empty array matches
     * nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        final Set<String> set = new HashSet<>(Arrays.asList(values));
        return add(fieldName, new Matcher() {
            @Override
            public boolean matches(Object fieldValue) {
                return (fieldValue == null || fieldValue instanceof String) && set.contains(fieldValue);
            }
        });
    }

    /**
     * Holds when the field contains the value, upper and lower case alike (Case.INSENSITIVE).
     */
    public RealmQuery<E> contains(String fieldName, final String value, Case casing) {
        // This stub ignores casing and always matches without regard to case, whereas Realm honors
        // Case.SENSITIVE as a case-sensitive match.
        return add(fieldName, new Matcher() {
            @Override
            public boolean matches(Object fieldValue) {
                if (!(fieldValue instanceof String) || value == null) {
                    return false;
                }
                return ((String) fieldValue).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
        });
    }

    /**
     * Live results of this query in insertion order.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, new RealmQuery<>(this));
    }

    /**
     * The first matching object, or null when none matches.
     */
    public E findFirst() {
        List<E> rows = runLocked();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return runLocked().size();
    }

    private List<E> runLocked() {
        RealmStore store = realm.getStore();
        // This blocks while another thread is inside a write transaction, since that writer keeps
        // the store lock until commit or cancel; Realm's readers never wait for a writer.
        store.lock();
        try {
            return run();
        } finally {
            store.unlock();
        }
    }

    /**
     * The matching objects now; call with the store lock held.
     */
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.getStore().objects(type)) {
            if (matches(object)) {
                rows.add(type.cast(object));
            }
        }
        return rows;
    }

    private boolean matches(RealmObject object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> add(String fieldName, Matcher matcher) {
        // Checks the path now, as Realm rejects an unknown field when the query is built.
        String[] path = fieldName.split("\\.");
        Class<?> current = type;
        for (int i = 0; i < path.length - 1; i++) {
            current = linkedType(current, path[i]);
        }
        // This stub checks only that the field exists. A value of the wrong type simply never
        // matches, whereas Realm throws IllegalArgumentException on a type mismatch.
        RealmStore.field(current, path[path.length - 1]);
        conditions.add(new Condition(path, matcher));
        return this;
    }

    /**
     * The model class a link or RealmList field points to.
     */
    private static Class<?> linkedType(Class<?> owner, String name) {
        java.lang.reflect.Field field = RealmStore.field(owner, name);
        if (RealmList.class.isAssignableFrom(field.getType())) {
            java.lang.reflect.Type element = ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return (Class<?>) element;
        }
        if (RealmObject.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }
        throw new IllegalArgumentException("'" + name + "' in " + owner.getSimpleName() + " is not a link");
    }

    private interface Matcher {
        boolean matches(Object fieldValue);
    }

    private static final class Condition {
        private final String[] path;
        private final Matcher matcher;

        Condition(String[] path, Matcher matcher) {
            this.path = path;
            this.matcher = matcher;
        }

        boolean matches(RealmObject object) {
            List<Object> values = new ArrayList<>();
            RealmStore.collectValues(object, path, 0, values);
            for (Object value : values) {
                if (matcher.matches(value)) {
                    return true;
                }
            }
            return false;
        }
    }
}
