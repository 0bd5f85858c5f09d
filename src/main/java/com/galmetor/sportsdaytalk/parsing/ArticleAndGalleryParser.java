/*
 * Turns one search hit (an object with _id, _shortUrl, _url and a _source body) into either an
 * Article or a Gallery model, chosen by _source.dataType. modelFromJsonAtIndex does the shared
 * work: it checks the fields both kinds need, picks an author name, strips the heading and
 * collects categories through ArticleCategoryParser. It then hands off to articleFromJson or
 * galleryFromJson, which add body chunks or images and build the model. A missing required field
 * makes the hit give null rather than throw, so callers can skip it. The sectionSlug and index
 * passed in go unchanged to the model constructors.
 */
package com.galmetor.sportsdaytalk.parsing;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.ArticleBodyChunk;
import com.galmetor.sportsdaytalk.models.ArticleCategory;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Image;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.json.JsonPath;

import io.realm.RealmList;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ParserUtility class that handles parsing of hits.
 * This parser can return both data types as a RealmObject.
 */
public class ArticleAndGalleryParser {

    /**
     * Only hits whose _source.dataType equals one of these two values are parsed; any other type
     * returns null.
     */
    private static final String ARTICLE_DATA_TYPE = "story";
    private static final String GALLERY_DATA_TYPE = "photogallery";
    /**
     * Section slug given to articles parsed on their own through the single-argument
     * articleFromJson, which also uses index 0.
     */
    public static final String SINGLE_ARTICLE_SECTION_SLUG = "SINGLE_ARTICLE_SECTION_SLUG";

    /**
     * Parses one hit with the single-article slug and index 0, and returns null when the hit is
     * rejected or is a gallery, since only an Article is returned here.
     */
    public static Article articleFromJson(JSONObject json) {
        RealmObject model = modelFromJsonAtIndex(json, SINGLE_ARTICLE_SECTION_SLUG, 0);
        if (model instanceof Article) {
            return (Article) model;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null hit, a missing _source, an unsupported dataType, a missing id, short
     * URL, URL, content object or heading, or when either date is absent or not a number;
     * otherwise it returns the Article or Gallery built below. Ids and URLs come from the top
     * level of the hit, while type, dates, categories and content come from _source.
     */
    public static RealmObject modelFromJsonAtIndex(JSONObject mainJson, String sectionSlug, int index) {

        if (mainJson == null) {
            return null;
        }

        JSONObject json = mainJson.optJSONObject("_source");
        if (json == null) {
            return null;
        }

        String dataType = json.optString("dataType");
        if (dataType == null ||
                !(dataType.equals(ARTICLE_DATA_TYPE) ||
                        dataType.equals(GALLERY_DATA_TYPE))) {
            return null;
        }

        // A null fallback, so a missing key gives null and the check below drops the hit.
        String id = mainJson.optString("_id", null);
        String shortUrl = mainJson.optString("_shortUrl", null);
        String url = mainJson.optString("_url", null);
        // Both dates default to TIME_UNDEFINED so that a missing date is caught by the check
        // below; lastPublishDate is read from _source.dates.lastPublishDate.
        Long updateDate = json.optLong("updateDate", Article.TIME_UNDEFINED);
        Long lastPublishDate = JsonHelper.optNestedLong(json, new JsonPath.JsonPathBuilder().add("dates").add("lastPublishDate").buildPath(),
                Article.TIME_UNDEFINED);

        if (id == null || shortUrl == null || url == null || lastPublishDate == Article.TIME_UNDEFINED || updateDate == Article.TIME_UNDEFINED) {
            return null;
        }

        // content.data holds the heading, author, body and photo list, so a hit without it cannot
        // be parsed.
        JSONObject content = JsonHelper.optNestedJsonObject(json, new JsonPath.JsonPathBuilder().add("content").add("data").buildPath());
        if (content == null) {
            return null;
        }

        //Decode author
        String authorName;
        // Galleries always get the default author string; stories try writtenBy and fall back to
        // the same string when no name is found.
        if (dataType.equals(GALLERY_DATA_TYPE)) {
            authorName = GalvestonApplication.getInstance().getString(R.string.galveston_default_gallery_author);
        } else {
            authorName = decodeAuthorName(content);
        }

        if (authorName == null) {
            authorName = GalvestonApplication.getInstance().getString(R.string.galveston_default_gallery_author);
        }

        //get title
        String heading = Util.stringByStrippingTagsAndEntities(content.optString("heading"));
        // The heading has tags and entities removed by Util before use; a null result drops the
        // hit.
        if (heading == null) {
            return null;
        }


        // Categories are read from _source.categories, not from content; entries that
        // ArticleCategoryParser rejects are skipped, so the list may be empty.
        final RealmList<ArticleCategory> categories = new RealmList<>();
        JsonHelper.parseJSONArrayWithKey(json, "categories", new JsonHelper.ListParserElementListener() {
            @Override
            public void onElementFound(JSONObject json) {
                ArticleCategory category = ArticleCategoryParser.articleCategoryFromJson(json);
                if (category != null) {
                    categories.add(category);
                }
            }
        });

        if(dataType.equals(ARTICLE_DATA_TYPE)) {
            return articleFromJson(id, authorName, heading, shortUrl, url, lastPublishDate,
                    updateDate, categories, content, sectionSlug, index);
        } else if(dataType.equals(GALLERY_DATA_TYPE)) {
            return galleryFromJson(id, authorName, heading, shortUrl, url, lastPublishDate,
                    updateDate, categories, content, sectionSlug, index);
        }

        return null;
    }

    /**
     * Builds an Article from fields already checked by modelFromJsonAtIndex, plus the chunks in
     * content.body in array order; chunks that ArticleBodyChunkParser rejects are left out.
     */
    public static Article articleFromJson(String id, String authorName, String title, String shortUrl,
                                   String url, long lastPublishDate, long updateDate,
                                   RealmList<ArticleCategory> articleCategories, JSONObject content,
                                   String sectionSlug, int index) {
        //Get article body
        final RealmList<ArticleBodyChunk> bodyChunks = new RealmList<>();
        JsonHelper.parseJSONArrayWithKey(content, "body", new JsonHelper.ListParserElementListener() {
            @Override
            public void onElementFound(JSONObject json) {
                ArticleBodyChunk bodyChunk = ArticleBodyChunkParser.chunkFromJson(json);
                if (bodyChunk != null) {
                    bodyChunks.add(bodyChunk);
                }
            }
        });

        return new Article(id, authorName, title, shortUrl, url, lastPublishDate, updateDate,
                articleCategories, bodyChunks, sectionSlug, index);
    }

    /**
     * Builds a Gallery in the same way articleFromJson builds an Article, but collects images from
     * content.photoGallery through ImageParser, dropping entries without a source.
     */
    public static Gallery galleryFromJson(String id, String authorName, String title, String shortUrl,
                                   String url, long lastPublishDate, long updateDate,
                                   RealmList<ArticleCategory> articleCategories, JSONObject content,
                                   String sectionSlug, int index) {
        //Get images
        final RealmList<com.galmetor.sportsdaytalk.models.Image> images = new RealmList<>();
        JsonHelper.parseJSONArrayWithKey(content, "photoGallery", new JsonHelper.ListParserElementListener() {
            @Override
            public void onElementFound(JSONObject json) {
                Image image = ImageParser.imageFromJson(json);
                if (image != null) {
                    images.add(image);
                }
            }
        });

        return new Gallery(id, authorName, title, shortUrl, url, lastPublishDate, updateDate,
                articleCategories, images, sectionSlug, index);
    }

    /**
     * Looks for the author under content.writtenBy, which may be an array (only its first element
     * is used) or a single object; the name sits at _source.content.data.name inside that entry.
     * Returns null when writtenBy is absent, the array is empty or the path holds no string, and
     * the caller then uses the default author.
     */
    private static String decodeAuthorName(JSONObject json) {
        String name = null;
        JSONArray jsonArray = json.optJSONArray("writtenBy");
        JSONObject jsonObject = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            jsonObject = jsonArray.optJSONObject(0);
        }

        // Runs when writtenBy is not an array, or when the array's first element is not an object.
        if (jsonObject == null) {
            jsonObject = json.optJSONObject("writtenBy");
        }

        if (jsonObject != null) {
            name = JsonHelper.optNestedString(jsonObject, new JsonPath.JsonPathBuilder().add("_source").add("content").add("data").add("name").buildPath());
        }
        return name;
    }
}
