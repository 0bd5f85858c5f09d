/*
 * Checks how ArticleAndGalleryParser turns search hits into Article and Gallery models. hit builds
 * one hit around a given id, data type and content data, with fixed dates and one primary
 * category. The tests then compare the parsed fields, or expect null once a needed part is
 * removed. The first test commits a Section to the default Realm before any parsing, because the
 * logo URL and ad slug asserted later come from that stored section and not from the hit.
 */
package com.galmetor.sportsdaytalk.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.ArticleBodyChunk;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Image;
import com.galmetor.sportsdaytalk.models.Section;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleAndGalleryParserTest {
    /**
     * The routing URL "/SPORTS/Cowboys" differs only in case from the stored section path
     * "/sports/cowboys", yet the tests still expect that section's logo, so the match they rely on
     * ignores case.
     */
    private static final String CATEGORY = "{\"categoryType\":\"primary\",\"category\":{\"_source\":{\"content\":{\"data\":"
            + "{\"obsession\":\"Cowboys\"}},\"routing\":{\"url\":\"/SPORTS/Cowboys\"}}}}";
    /**
     * The headline holds a tag and an HTML entity, and the body has four chunks of types image,
     * text, video and embed; the embed's source is itself a JSON string, hence the double
     * escaping.
     */
    private static final String STORY_DATA = "{\"heading\":\"<b>Big</b> win &amp; more\","
            + "\"writtenBy\":[{\"_source\":{\"content\":{\"data\":{\"name\":\"A. Writer\"}}}}],\"body\":["
            + "{\"chronicle_type\":\"image\",\"images\":[{\"source\":\"http://localhost:8080/img/1.png\",\"caption\":\"c\",\"credit\":\"k\"}]},"
            + "{\"chronicle_type\":\"text\",\"source\":\"<p>One.</p>\"},"
            + "{\"chronicle_type\":\"video\",\"source\":\"<video></video>\"},"
            + "{\"chronicle_type\":\"embed\",\"source\":\"{\\\"type\\\":\\\"rich\\\",\\\"html\\\":\\\"<blockquote></blockquote>\\\",\\\"providerType\\\":\\\"Twitter\\\"}\"}]}";
    /**
     * Three entries, the middle one with no source, so only two images are expected.
     */
    private static final String GALLERY_DATA = "{\"heading\":\"Photos\",\"photoGallery\":[{\"source\":\"http://localhost:8080/img/a.png\"},"
            + "{\"caption\":\"no source\"},{\"source\":\"http://localhost:8080/img/b.png\",\"credit\":\"Staff\"}]}";

    /**
     * _url and _shortUrl are built from the id; updateDate (1700000000000) and
     * dates.lastPublishDate (1600000000000) differ so the tests can tell which field feeds which
     * time.
     */
    private static JSONObject hit(String id, String dataType, String data) throws Exception {
        return new JSONObject("{\"_id\":\"" + id + "\",\"_url\":\"http://localhost:8080/sports/" + id + "\",\"_shortUrl\":\"http://localhost:8080/s/" + id
                + "\",\"_source\":{\"dataType\":\"" + dataType + "\",\"updateDate\":1700000000000,\"dates\":{\"lastPublishDate\":1600000000000},"
                + "\"categories\":[" + CATEGORY + "],\"content\":{\"data\":" + data + "}}}");
    }

    @Test
    public void storiesAndGalleriesAreAcceptedWithTheirTeamFromTheStoredSections() throws Exception {
        // Committed before parsing: the logo URL and ad slug checked below depend on this section
        // being stored.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new Section("cowboys", List.of("/sports/cowboys"), "cowboys", "Dallas", "Cowboys",
                "http://localhost:8080/img/cowboys.png", "nfl", "6"));
        realm.commitTransaction();
        realm.close();

        Article story = (Article) ArticleAndGalleryParser.modelFromJsonAtIndex(hit("s1", "story", STORY_DATA), "home", 7);
        // The key is the hit id and the section slug joined by a hyphen: "s1" and "home" give
        // "s1-home".
        assertEquals("s1-home", story.getKey());
        // The tag is dropped and &amp; decoded to a plain ampersand.
        assertEquals("Big win & more", story.getHeadline());
        assertEquals("A. Writer", story.getAuthor());
        // Publish time comes from dates.lastPublishDate, and update time from updateDate.
        assertEquals(1600000000000L, story.getPublishTime());
        assertEquals(1700000000000L, story.getUpdateTime());
        assertEquals(7, story.getSectionIndex());
        // The share URL is the hit's _shortUrl, not its _url.
        assertEquals("http://localhost:8080/s/s1", story.getShareUrl());
        assertEquals("http://localhost:8080/img/cowboys.png", story.getLogoUrl());
        assertEquals("cowboys", story.getAdSlug());
        List<ArticleBodyChunk.Type> chunks = new ArrayList<>();
        for (ArticleBodyChunk chunk : story.getBodyChunks()) {
            chunks.add(chunk.getType());
        }
        // The video chunk is missing from the parsed body, while image, text and embed keep their
        // order.
        assertEquals(List.of(ArticleBodyChunk.Type.image, ArticleBodyChunk.Type.text, ArticleBodyChunk.Type.embed), chunks);
        // The primary image is the first image of the story's image chunk.
        assertEquals("http://localhost:8080/img/1.png", story.getPrimaryImage().getImageUrl());

        // Without a writer the story, like every gallery, is by the staff.
        JSONObject unsigned = hit("s2", "story", "{\"heading\":\"No byline\"}");
        // A story with only a heading still parses, so writtenBy and body are optional.
        assertEquals("SportsDay Staff", ((Article) ArticleAndGalleryParser.modelFromJsonAtIndex(unsigned, "home", 0)).getAuthor());

        // The photogallery data type yields a Gallery, keyed with the slug passed in:
        // "g1-cowboys".
        Gallery gallery = (Gallery) ArticleAndGalleryParser.modelFromJsonAtIndex(hit("g1", "photogallery", GALLERY_DATA), "cowboys", 3);
        assertEquals("g1-cowboys", gallery.getKey());
        assertEquals("SportsDay Staff", gallery.getAuthor());
        assertEquals("http://localhost:8080/img/cowboys.png", gallery.getLogoUrl());
        List<String> images = new ArrayList<>();
        for (Image image : gallery.getImages()) {
            images.add(image.getImageUrl());
        }
        // The middle entry, which has no source, is dropped and the order of the rest is kept.
        assertEquals(List.of("http://localhost:8080/img/a.png", "http://localhost:8080/img/b.png"), images);
    }

    @Test
    public void hitsLackingTheirSourceTypeDatesOrContentAreDropped() throws Exception {
        // Each variant starts from a valid hit and removes one part; otherType instead carries the
        // data type "video".
        JSONObject noSource = hit("x", "story", "{}");
        noSource.remove("_source");
        JSONObject otherType = hit("x", "video", "{}");
        JSONObject noUpdateDate = hit("x", "story", "{}");
        noUpdateDate.getJSONObject("_source").remove("updateDate");
        JSONObject noPublishDate = hit("x", "story", "{}");
        noPublishDate.getJSONObject("_source").getJSONObject("dates").remove("lastPublishDate");
        JSONObject noData = hit("x", "story", "{}");
        noData.getJSONObject("_source").getJSONObject("content").remove("data");

        for (JSONObject json : List.of(noSource, otherType, noUpdateDate, noPublishDate, noData)) {
            // The hit's text is the failure message, so a failing case names itself.
            assertNull(json.toString(), ArticleAndGalleryParser.modelFromJsonAtIndex(json, "home", 0));
        }
        // A null hit yields null rather than an exception.
        assertNull(ArticleAndGalleryParser.modelFromJsonAtIndex(null, "home", 0));

        // A story asked for by URL must be a story.
        assertNull(ArticleAndGalleryParser.articleFromJson(hit("g1", "photogallery", GALLERY_DATA)));
        // With no section given, the key uses SINGLE_ARTICLE_SECTION_SLUG, and empty content data
        // is enough for a story.
        assertEquals("x-SINGLE_ARTICLE_SECTION_SLUG", ArticleAndGalleryParser.articleFromJson(hit("x", "story", "{}")).getKey());
    }
}
