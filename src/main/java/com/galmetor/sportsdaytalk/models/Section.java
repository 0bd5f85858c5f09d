/*
 * Realm-stored feed section keyed by slug. Its tag list is flattened into one pipe-joined string,
 * which Gallery splits back apart to find a section's logo. The short constructor sets only slug,
 * tags and socket and leaves the display and stats fields null. Equality compares all eight
 * fields, while the hash uses the slug alone.
 */
package com.galmetor.sportsdaytalk.models;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class Section extends RealmObject {
    @PrimaryKey
    private String slug;
    private String includedTags; // Tags joined with "|"
    private String socket;
    private String city;
    private String name;
    private String logoUrl;
    private String statscomSport;
    private String statscomId;

    /**
     * ["nba", "mavs"] gives "nba|mavs", and an empty list gives "".
     */
    private static String tagsToString(List<String> tags){
        return TextUtils.join("|", tags);
    }

    public Section() {
    }

    public Section(String slug, List<String> includedTags, String socket, String city, String name, String logoUrl, String statscomSport, String statscomId) {
        this.slug = slug;
        this.includedTags = tagsToString(includedTags);
        this.socket = socket;
        this.city = city;
        this.name = name;
        this.logoUrl = logoUrl;
        this.statscomSport = statscomSport;
        this.statscomId = statscomId;
    }

    /**
     * city, name, logoUrl and the two stats fields stay null, so galleries matched to such a
     * section get no logo.
     */
    public Section(String slug, List<String> includedTags, String socket) {
        this.slug = slug;
        this.includedTags = tagsToString(includedTags);
        this.socket = socket;
    }

    public String getSlug() {
        return slug;
    }

    public String getIncludedTags() {
        return includedTags;
    }

    public String getSocket() {
        return socket;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getStatscomSport() {
        return statscomSport;
    }

    public String getStatscomId() {
        return statscomId;
    }

    @Override
    public boolean equals(Object otherObj) {
        // instanceof below would also reject null, so this branch only makes that case explicit.
        if (otherObj == null){
            return false;
        }
        else if (otherObj instanceof Section){
            Section other = (Section) otherObj;
            // Every field must match, compared null-safely with TextUtils.equals, so two rows with
            // the same slug but different tags are not equal.
            return (TextUtils.equals(this.slug, other.getSlug()) && TextUtils.equals(this.includedTags, other.getIncludedTags()) && TextUtils.equals(this.socket, other.getSocket()) && TextUtils.equals(this.city, other.getCity())  && TextUtils.equals(this.name, other.getName()) && TextUtils.equals(this.logoUrl, other.getLogoUrl()) && TextUtils.equals(this.statscomSport, other.getStatscomSport()) && TextUtils.equals(this.statscomId, other.getStatscomId()));
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal sections always share a slug.
        return slug.hashCode();
    }
}
