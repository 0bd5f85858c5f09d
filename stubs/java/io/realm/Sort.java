/*
 * Stand-in for Realm (io.realm.Sort), not the real library: the order of RealmQuery.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
