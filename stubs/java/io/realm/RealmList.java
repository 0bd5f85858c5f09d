/*
 * Stand-in for Realm (io.realm.RealmList), not the real library: a plain list, used for the
 * to-many fields of the models, stored and copied by the stand-in Realm.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public E first() {
        return get(0);
    }
}
