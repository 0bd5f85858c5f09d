/*
 * Stand-in for Realm (io.realm.RealmResults), not the real library: a read-only list that follows
 * its query, run again after each write to the store. Iterating goes over the rows of the moment,
 * so deleting them in a loop is safe. Change listeners are called after a commit that wrote the
 * queried class, on the Looper of the thread that added them.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private int version;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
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

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(realm, this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.removeListener(this, listener);
    }

    Class<E> type() {
        return query.type();
    }

    private List<E> rows() {
        Realm.LOCK.lock();
        try {
            if (rows == null || version != Realm.version) {
                rows = query.run();
                version = Realm.version;
            }
            return rows;
        } finally {
            Realm.LOCK.unlock();
        }
    }
}
