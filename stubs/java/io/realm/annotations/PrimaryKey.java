/*
 * Stand-in for Realm (io.realm.annotations.PrimaryKey), not the real library: marks the field
 * that copyToRealmOrUpdate upserts by. Kept at run time so the stand-in store can find it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
