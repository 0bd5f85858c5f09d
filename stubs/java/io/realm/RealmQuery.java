/*
 * Stand-in for Realm (io.realm.RealmQuery), not the real library: conditions on model fields,
 * read by name, run over the stand-in store.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private String sortFieldName;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortFieldName = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    Class<E> type() {
        return clazz;
    }

    /** The managed objects that match now, in table order or sorted (nulls first when ascending). */
    @SuppressWarnings("unchecked")
    List<E> run() {
        Realm.LOCK.lock();
        try {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : Realm.rows(clazz)) {
                boolean matches = true;
                for (int i = 0; i < fieldNames.size() && matches; i++) {
                    Object value = Realm.read(row, fieldNames.get(i));
                    matches = values.get(i) == null ? value == null : values.get(i).equals(value);
                }
                if (matches) {
                    rows.add((E) row);
                }
            }
            if (sortFieldName != null) {
                Comparator<E> comparator = new Comparator<E>() {
                    @Override
                    public int compare(E lhs, E rhs) {
                        Comparable<Object> a = (Comparable<Object>) Realm.read(lhs, sortFieldName);
                        Comparable<Object> b = (Comparable<Object>) Realm.read(rhs, sortFieldName);
                        if (a == null || b == null) {
                            return a == b ? 0 : (a == null ? -1 : 1);
                        }
                        return a.compareTo(b);
                    }
                };
                Collections.sort(rows, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
            }
            return rows;
        } finally {
            Realm.LOCK.unlock();
        }
    }
}
