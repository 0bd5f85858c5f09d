/*
 * Stand-in for Realm (io.realm.Realm), not the real library: a small in-memory store.
 *
 * One store per realm file (the files directory of the context given to init plus the
 * configuration's name), shared by all instances and threads. A table per model class holds the
 * managed objects by primary key; managed objects are the stored model instances, and their
 * fields are read and written by reflection. A write transaction holds one global lock from
 * beginTransaction to commitTransaction, and every read takes the same lock, so no thread sees
 * half a transaction. After a commit, the change listeners of results over a class that the
 * transaction wrote are called on the Looper of the thread that registered them.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    static final ReentrantLock LOCK = new ReentrantLock();
    static Context applicationContext;
    /** Bumped on every write, so RealmResults know when to run their query again. */
    static int version;

    private static String path;
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<Class<?>> WRITTEN = new HashSet<>();
    private static final List<Registration> LISTENERS = new ArrayList<>();

    private boolean inTransaction;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** A configuration naming another file than the current one starts from an empty store. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        LOCK.lock();
        try {
            if (!configuration.path.equals(path)) {
                path = configuration.path;
                TABLES.clear();
                LISTENERS.clear();
                version++;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Drops the listeners registered through this instance, and ends its open transaction. */
    public void close() {
        LOCK.lock();
        try {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).realm == this) {
                    LISTENERS.remove(i);
                }
            }
            if (inTransaction) {
                inTransaction = false;
                LOCK.unlock();
            }
        } finally {
            LOCK.unlock();
        }
    }

    public void beginTransaction() {
        LOCK.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        List<Registration> due = new ArrayList<>();
        for (Registration registration : LISTENERS) {
            if (!registration.pending && WRITTEN.contains(registration.results.type())) {
                registration.pending = true;
                due.add(registration);
            }
        }
        WRITTEN.clear();
        inTransaction = false;
        LOCK.unlock();

        for (Registration registration : due) {
            registration.handler.post(registration);
        }
    }

    /** True while this thread holds a write transaction, through any instance. */
    public boolean isInTransaction() {
        return LOCK.isHeldByCurrentThread();
    }

    /** Every commit is seen at once, so there is nothing to catch up with. */
    public void refresh() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Upserts a copy of the object by its @PrimaryKey, linked objects and lists included. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        LOCK.lock();
        try {
            return (E) store(object);
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    /** A deep copy that belongs to no store and stays readable after close. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        LOCK.lock();
        try {
            return (E) detach(realmObject);
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        LOCK.lock();
        try {
            List<E> copies = new ArrayList<>();
            for (E realmObject : realmObjects) {
                copies.add(copyFromRealm(realmObject));
            }
            return copies;
        } finally {
            LOCK.unlock();
        }
    }

    static List<RealmObject> rows(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = TABLES.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table.values());
    }

    static void delete(RealmObject object) {
        LOCK.lock();
        try {
            LinkedHashMap<Object, RealmObject> table = TABLES.get(object.getClass());
            if (table != null) {
                Object key = read(object, primaryKey(object.getClass()));
                if (table.get(key) == object) {
                    table.remove(key);
                }
            }
            object.managed = false;
            WRITTEN.add(object.getClass());
            version++;
        } finally {
            LOCK.unlock();
        }
    }

    static void addListener(Realm realm, RealmResults<?> results, RealmChangeListener listener) {
        LOCK.lock();
        try {
            LISTENERS.add(new Registration(realm, results, listener, new Handler(Looper.myLooper())));
        } finally {
            LOCK.unlock();
        }
    }

    static void removeListener(RealmResults<?> results, RealmChangeListener listener) {
        LOCK.lock();
        try {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).results == results && LISTENERS.get(i).listener == listener) {
                    LISTENERS.remove(i);
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    /** The value of the named field of a model object. */
    static Object read(RealmObject object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(object, field);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static RealmObject store(RealmObject object) {
        Class<? extends RealmObject> clazz = object.getClass();
        Field primaryKey = primaryKey(clazz);
        RealmObject row;
        if (primaryKey != null) {
            LinkedHashMap<Object, RealmObject> table = TABLES.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                TABLES.put(clazz, table);
            }
            Object key = read(object, primaryKey);
            row = table.get(key);
            if (row == null) {
                row = newInstance(clazz);
                table.put(key, row);
            }
        } else {
            // An object without a primary key lives only inside the object that links to it.
            row = newInstance(clazz);
        }
        for (Field field : fields(clazz)) {
            write(row, field, storeValue(read(object, field)));
        }
        row.managed = true;
        WRITTEN.add(clazz);
        version++;
        return row;
    }

    private static Object storeValue(Object value) {
        if (value instanceof RealmObject) {
            return store((RealmObject) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(storeValue(element));
            }
            return list;
        }
        return value;
    }

    private static RealmObject detach(RealmObject object) {
        RealmObject copy = newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            write(copy, field, detachValue(read(object, field)));
        }
        return copy;
    }

    private static Object detachValue(Object value) {
        if (value instanceof RealmObject) {
            return detach((RealmObject) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(detachValue(element));
            }
            return list;
        }
        return value;
    }

    /** The persisted fields: every instance field declared below RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(RealmObject object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(RealmObject object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> clazz) {
        try {
            java.lang.reflect.Constructor<? extends RealmObject> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A change listener and the Looper it is called on. */
    private static class Registration implements Runnable {
        final Realm realm;
        final RealmResults<?> results;
        final RealmChangeListener listener;
        final Handler handler;
        boolean pending;

        Registration(Realm realm, RealmResults<?> results, RealmChangeListener listener, Handler handler) {
            this.realm = realm;
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            boolean registered;
            LOCK.lock();
            try {
                pending = false;
                registered = LISTENERS.contains(this);
            } finally {
                LOCK.unlock();
            }
            if (registered) {
                listener.onChange(results);
            }
        }
    }
}
