/*
 * Realm-persisted news article that holds its metadata, its body chunks and its categories. The
 * constructor stores the values it is given and builds a compound primary key. It then looks up
 * the primary category in the stored Section records; a matching section supplies the logo URL and
 * ad slug. Readers get a share URL, the first inline image, the primary category and a paragraph
 * total summed from the body chunks. The test factories load raw JSON resources and run them
 * through the article parser.
 */
package com.galmetor.sportsdaytalk.models;

import android.content.Context;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.parsing.ArticleAndGalleryParser;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.Locale;

public class Article extends RealmObject {

    public static final long TIME_UNDEFINED = -1L;

    /**
     * Primary key, set at first to "<articleId>-<sectionSlug>" (for example "123-nfl");
     * updateKeyForArticleUrl can later replace it with a URL.
     */
    @SuppressWarnings("unused")
    @PrimaryKey
    private String key;
    private String author;
    private String headline;
    private String shortUrl;
    private String fullUrl;
    private String logoUrl;
    /**
     * Kept at this default unless the constructor finds a section that matches the primary
     * category.
     */
    private String adSlug = "other-sports";
    private RealmList<ArticleBodyChunk> bodyChunks;
    private long publishTime;
    private long updateTime;
    private RealmList<ArticleCategory> categories;
    private String sectionSlug;
    /**
     * Index supplied by the caller; toString prints it next to the key.
     */
    private int sectionIndex;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Article() {}

    public Article(String articleId,
                   String author,
                   String headline,
                   String shortUrl,
                   String fullUrl,
                   long publishTime,
                   long updateTime,
                   RealmList<ArticleCategory> categories,
                   RealmList<ArticleBodyChunk> bodyChunks,
                   String sectionSlug,
                   int sectionIndex) {
        this.key = primaryKeyForArticleWithApiKeySectionSlug(articleId, sectionSlug);
        this.author = author;
        this.headline = headline;
        this.shortUrl = shortUrl;
        this.fullUrl = fullUrl;
        this.publishTime = publishTime;
        this.updateTime = updateTime;
        this.bodyChunks = bodyChunks;
        this.categories = categories;
        this.sectionSlug = sectionSlug;
        this.sectionIndex = sectionIndex;

        // Section lookup runs only when a category typed primary exists; otherwise logoUrl stays
        // null and adSlug keeps its default.
        Section articleSection = null;
        ArticleCategory primaryCategory = getPrimaryCategory();
        if(primaryCategory != null) {
            Realm realm = Realm.getDefaultInstance();
            // copyFromRealm detaches the results, so the list is still usable after the Realm
            // instance is closed on the next line.
            List<Section> sections = realm.copyFromRealm(realm.where(Section.class).findAll());
            realm.close();
            outterloop:
            for (Section section : sections) {
                // split takes a regex, so the pipe is escaped; "nfl|cowboys" gives ["nfl",
                // "cowboys"], and each tag is compared to the category key ignoring case.
                String[] sectionTags = section.getIncludedTags().split("\\|");
                for (String tag : sectionTags) {
                    if (primaryCategory.getKey().equalsIgnoreCase(tag)) {
                        articleSection = section;
                        // Leaves both loops at once, so the first section in query order whose
                        // tags match wins.
                        break outterloop;
                    }
                }
            }
        }

        if(articleSection != null) {
            this.logoUrl = articleSection.getLogoUrl();
            this.adSlug = articleSection.getSlug();
        }
    }

    /**
     * Joins with a hyphen: ("123", "nfl") gives "123-nfl"; a null part is concatenated as the text
     * "null".
     */
    private static String primaryKeyForArticleWithApiKeySectionSlug(String apiKey, String sectionSlug) {
        return apiKey + "-" + sectionSlug;
    }

    /**
     * Overwrites the compound key, so the article's primary key becomes the given URL.
     */
    public void updateKeyForArticleUrl(String url) {
        key = url;
    }

    public String getKey() { return key; }

    public String getAuthor() {
        return author;
    }

    public String getHeadline() { return headline; }

    public String getShortUrl() { return shortUrl; }

    public String getFullUrl() { return fullUrl; }

    /**
     * Prefers the short URL and falls back to the full URL only when the short one is null.
     */
    public String getShareUrl() { return getShortUrl() == null ? getFullUrl() : getShortUrl(); }

    public String getLogoUrl() { return logoUrl; }

    public RealmList<ArticleBodyChunk> getBodyChunks() { return bodyChunks; }

    public long getPublishTime() {
        return publishTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getSectionIndex() { return sectionIndex; }

    public String getSectionSlug() { return sectionSlug; }

    public String getAdSlug() { return adSlug; }

    /**
     * Returns the first image of the first image chunk that has at least one image, skipping image
     * chunks with empty lists; returns null when there are no chunks or no such image.
     */
    public Image getPrimaryImage() {
        if (bodyChunks == null) return null;
        for (ArticleBodyChunk bodyChunk : bodyChunks) {
            if (bodyChunk.getType() == ArticleBodyChunk.Type.image && bodyChunk.getImages().size() > 0) {
                return bodyChunk.getImages().get(0);
            }
        }
        return null;
    }

    /**
     * First category typed primary, or null when categories is null or none is primary.
     */
    public ArticleCategory getPrimaryCategory() {
        if (categories == null) return null;
        for (ArticleCategory category : categories) {
            if (category.getType() == ArticleCategory.Type.primary) return category;
        }
        return null;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Article: \"%s\" at Index: %d", this.key, this.sectionIndex);
    }

    // Testing
    public static Article testArticleForSectionSlug(String sectionSlug) {
        return articleForRawId(R.raw.test_article, sectionSlug);
    }

    public static Article testVideoArticleForSectionSlug(String sectionSlug) {
        return articleForRawId(R.raw.test_video_article, sectionSlug);
    }

    public static Article testLongArticleForSectionSlug(String sectionSlug) {
        return articleForRawId(R.raw.test_long_article, sectionSlug);
    }

    /**
     * Reads the raw resource as a string, parses it into JSON and passes it to the parser with the
     * section slug and index -2, then casts the parsed model to Article.
     */
    private static Article articleForRawId(int resId, String sectionSlug) {
        Context context = GalvestonApplication.getInstance().getApplicationContext();
        return (Article) ArticleAndGalleryParser.modelFromJsonAtIndex(
                JsonHelper.jsonObjectFromString(Utils.loadStringFromRawId(resId, context)), sectionSlug, -2);
    }

    /**
     * Sums the per-chunk counts, where only text chunks with a source contribute paragraphs.
     */
    public int getParagraphCount() {
        int paragraphCount = 0;
        for(ArticleBodyChunk bodyChunk : getBodyChunks()) {
            paragraphCount += bodyChunk.getParagraphCount();
        }

        return paragraphCount;
    }
}
