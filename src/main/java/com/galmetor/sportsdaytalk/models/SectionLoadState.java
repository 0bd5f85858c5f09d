/*
 * Realm record of how far a section's feed has been loaded, one row per section slug since the
 * slug is the primary key. Unlike the other models it is mutable through setters.
 */
package com.galmetor.sportsdaytalk.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SectionLoadState extends RealmObject {
    @PrimaryKey
    String sectionSlug;
    /**
     * Holds the last loaded position, defaulting to zero when the no-argument constructor is used.
     */
    int lastLoadedIndex;

    public SectionLoadState() {}

    public SectionLoadState(String sectionSlug, int lastLoadedIndex) {
        this.sectionSlug = sectionSlug;
        this.lastLoadedIndex = lastLoadedIndex;
    }

    public String getSectionSlug() {
        return sectionSlug;
    }

    public int getLastLoadedIndex() {
        return lastLoadedIndex;
    }

    public void setSectionSlug(String sectionSlug) {
        this.sectionSlug = sectionSlug;
    }

    public void setLastLoadedIndex(int lastLoadedIndex) {
        this.lastLoadedIndex = lastLoadedIndex;
    }
}
