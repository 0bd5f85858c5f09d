/*
 * Realm-persisted category tag on an article, holding a display name, a key and a primary or
 * secondary kind stored as the enum name; getType maps the name back and returns null when it is
 * unset.
 */
package com.galmetor.sportsdaytalk.models;

import io.realm.RealmObject;

public class ArticleCategory extends RealmObject {

    public enum Type {
        primary, secondary
    }

    private String name;
    private String key;
    private String typeString;
    public ArticleCategory() {}

    /**
     * The key is what Article compares, ignoring case, against a section's pipe-separated included
     * tags.
     */
    public ArticleCategory(String name, Type type, String key) {
        this.name = name;
        this.typeString = type.toString();
        this.key = key;
    }

    public Type getType() {
        return typeString != null ? Type.valueOf(typeString) : null;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
