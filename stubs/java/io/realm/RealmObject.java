/*
 * Stand-in for Realm (io.realm.RealmObject), not the real library. A managed object is the model
 * instance held in the stand-in store itself; its fields are read and written by reflection.
 */
package io.realm;

public abstract class RealmObject {
    boolean managed;

    /** Removes this managed object from the store; call it inside a write transaction. */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
