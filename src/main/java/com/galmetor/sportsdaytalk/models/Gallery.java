/*
 * Realm-stored record of one gallery in a section feed, keyed by an API key joined to the section
 * slug. The long constructor fills every field and then works out logoUrl. It does this by
 * scanning the stored Section rows for the first one whose pipe-joined tag list contains the key
 * of this gallery's primary category, ignoring case. That lookup opens the default Realm, so one
 * must already be configured before the constructor runs.
 */
package com.galmetor.sportsdaytalk.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.Locale;

public class Gallery extends RealmObject {
    public static final String GALLERY_KEY_NAME = "gallery_key_name";


    @PrimaryKey
    public String key;
    /**
     * Joins the two parts with a dash, so apiKey "abc" and slug "nba" give "abc-nba".
     */
    private static String primaryKeyForGalleryWithApiKeySectionSlug(String apiKey, String sectionSlug){
        return apiKey + "-" + sectionSlug;
    }

    private String author;
    private String headline;
    private String shortUrl;
    private String fullUrl;
    private String logoUrl;
    private long publishTime;
    private long updateTime;
    private RealmList<ArticleCategory> categories;
    private RealmList<Image> images;
    private String sectionSlug;
    private int sectionIndex;

    public Gallery() {
    }

    /**
     * logoUrl stays null when there is no primary category or when no stored section lists its key
     * as a tag.
     */
    public Gallery(String apiKey, String author, String headline, String shortUrl, String fullUrl, long publishTime, long updateTime, RealmList<ArticleCategory> categories, RealmList<Image> images, String sectionSlug, int sectionIndex){
        key = primaryKeyForGalleryWithApiKeySectionSlug(apiKey, sectionSlug);
        this.author = author;
        this.headline = headline;
        this.shortUrl = shortUrl;
        this.fullUrl = fullUrl;
        this.publishTime = publishTime;
        this.updateTime = updateTime;
        this.categories = categories;
        this.images = images;
        this.sectionSlug = sectionSlug;
        this.sectionIndex = sectionIndex;

        // Build logo url
        Section section = null;
        // Must run after this.categories is assigned above, because getPrimaryCategory reads that
        // field.
        ArticleCategory primaryCategory = getPrimaryCategory();
        if (primaryCategory != null){
            Realm realm = Realm.getDefaultInstance();
            // copyFromRealm detaches the sections, so they can still be read after the instance is
            // closed on the next line.
            List<Section> sections = realm.copyFromRealm(realm.where(Section.class).findAll());
            realm.close();

            outerloop:
            for (Section thatSection : sections){
                // split takes a regex, so the pipe is escaped; "nba|mavs" gives ["nba", "mavs"].
                String[] tags = thatSection.getIncludedTags().split("\\|");
                for (String tag : tags){
                    if (primaryCategory.getKey().equalsIgnoreCase(tag)){
                        section = thatSection;
                        // Leaves both loops at once, so the first matching section in query order
                        // wins.
                        break outerloop;
                    }
                }
            }
        }
        if (section != null){
            logoUrl = section.getLogoUrl();
        }
    }

    public String getKey() {
        return key;
    }

    public String getAuthor() {
        return author;
    }

    public String getHeadline() {
        return headline;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public RealmList<ArticleCategory> getCategories() {
        return categories;
    }

    public RealmList<Image> getImages() {
        return images;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public String getSectionSlug() {
        return sectionSlug;
    }

    /**
     * Returns the first image in the list, or null when the list is null or empty.
     */
    public Image getPrimaryImage() {
        if (images != null && images.size() > 0){
            return images.first();
        }
        else {
            return null;
        }
    }

    /**
     * Returns the first category of type primary in list order, or null when categories is null or
     * no category has that type.
     */
    public ArticleCategory getPrimaryCategory(){
        if (categories == null){
            return null;
        }

        for (ArticleCategory category : categories){
            if (category.getType() == ArticleCategory.Type.primary){
                return category;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is; key "abc-nba" with index
        // 3 gives "Gallery-abc-nba-3".
        return String.format(Locale.US, "Gallery-%s-%d", key, sectionIndex);
    }
}
