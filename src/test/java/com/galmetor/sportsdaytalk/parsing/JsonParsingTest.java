/*
 * Exercises the body chunk parser, the category parser and the failure path of loading an article
 * by URL. The chunk and category tests parse small JSON literals directly. The last test registers
 * a local broadcast receiver, calls APIManager.loadArticleFromUrl and waits for the broadcast that
 * reports the outcome.
 */
package com.galmetor.sportsdaytalk.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.models.ArticleBodyChunk;
import com.galmetor.sportsdaytalk.models.ArticleCategory;
import com.galmetor.sportsdaytalk.models.Image;
import com.galmetor.sportsdaytalk.services.ArticleUpdateService;
import com.galmetor.sportsdaytalk.testing.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's parsers on JSON of the server's format (shared/contract.md), through JsonHelper. */
@RunWith(RobolectricTestRunner.class)
public class JsonParsingTest {

    @Test
    public void embedChunksDecodeTheirSourceAndKeepTheChunkWhenItIsEmptyOrNotJson() throws Exception {
        // The embed's source is a JSON object encoded as a string inside the chunk.
        ArticleBodyChunk video = ArticleBodyChunkParser.chunkFromJson(new JSONObject("{\"chronicle_type\":\"embed\","
                + "\"source\":\"{\\\"type\\\":\\\"video\\\",\\\"html\\\":\\\"<iframe></iframe>\\\",\\\"providerType\\\":\\\"You Tube\\\"}\"}"));
        // "You Tube" shows up as "YouTube" in the class name with the space removed, the classes
        // say rich although the embed's type is video, and the html is wrapped unchanged inside
        // the div.
        assertEquals("<div class=\"galveston-embed galveston-embed-rich galveston-embed-rich-YouTube\"><iframe></iframe></div>",
                video.getHTMLForArticle(null, null).getHtmlString());

        // One chunk has no source and the other has a source that is not JSON; each still parses
        // as an embed chunk whose HTML is null.
        for (String chunk : new String[]{"{\"chronicle_type\":\"embed\"}", "{\"chronicle_type\":\"embed\",\"source\":\"<iframe>\"}"}) {
            ArticleBodyChunk embed = ArticleBodyChunkParser.chunkFromJson(new JSONObject(chunk));
            assertEquals(ArticleBodyChunk.Type.embed, embed.getType());
            assertNull(embed.getHTMLForArticle(null, null));
        }
    }

    @Test
    public void chunkImagesKeepTheOnesWithASourceInOrder() throws Exception {
        // Four entries: one with a source, one without, a plain string, and one more with a
        // source.
        ArticleBodyChunk chunk = ArticleBodyChunkParser.chunkFromJson(new JSONObject("{\"chronicle_type\":\"image\",\"images\":["
                + "{\"source\":\"http://localhost:8080/img/a.png\",\"caption\":\"<b>A</b>\"},{\"caption\":\"none\"},\"text\","
                + "{\"source\":\"http://localhost:8080/img/b.png\",\"credit\":\"K\"}]}"));
        List<String> urls = new ArrayList<>();
        for (Image image : chunk.getImages()) {
            urls.add(image.getImageUrl());
        }
        // The entry without a source and the non-object entry are dropped, and the order of the
        // rest is kept.
        assertEquals(List.of("http://localhost:8080/img/a.png", "http://localhost:8080/img/b.png"), urls);
        // Tags in the caption are stripped.
        assertEquals("A", chunk.getImages().get(0).getCaption());

        // A text chunk gives an empty image list, not null, so callers can loop over it without a
        // check.
        assertTrue(ArticleBodyChunkParser.chunkFromJson(new JSONObject("{\"chronicle_type\":\"text\",\"source\":\"<p>One.</p>\"}"))
                .getImages().isEmpty());
    }

    @Test
    public void categoriesNeedTheNameAndUrlAtTheEndOfTheirPaths() throws Exception {
        String name = "\"content\":{\"data\":{\"obsession\":\"Cowboys\"}}";
        String url = "\"routing\":{\"url\":\"/sports/cowboys\"}";
        // The name is read from content.data.obsession and the key from routing.url.
        ArticleCategory category = category("{" + name + "," + url + "}");
        assertEquals(ArticleCategory.Type.primary, category.getType());
        assertEquals("Cowboys", category.getName());
        assertEquals("/sports/cowboys", category.getKey());

        // A null name, a missing URL, data that is a string instead of an object, and null content
        // each make the whole category null.
        assertNull(category("{\"content\":{\"data\":{\"obsession\":null}}," + url + "}"));
        assertNull(category("{" + name + ",\"routing\":{}}"));
        assertNull(category("{\"content\":{\"data\":\"Cowboys\"}," + url + "}"));
        assertNull(category("{\"content\":null," + url + "}"));
    }

    /**
     * Wraps the given _source in the envelope of a primary category, as a hit carries it.
     */
    private static ArticleCategory category(String source) throws Exception {
        return ArticleCategoryParser.articleCategoryFromJson(new JSONObject(
                "{\"categoryType\":\"primary\",\"category\":{\"_source\":" + source + "}}"));
    }

    @Test
    public void anArticleUrlTheApiCannotServeFailsItsUpdate() throws Exception {
        // The update gets no response text to parse.
        String url = "http://elsewhere.example/sports/cowboys/2025/03/14/slug";
        // The receiver is registered before the load starts, so a broadcast sent early is still
        // caught.
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(APIManager.Broadcast));

        APIManager.loadArticleFromUrl(url);
        // runUntil is given 10000 as its limit, and assertTrue fails the test if the broadcast
        // never arrives.
        assertTrue(AppRunner.runUntil(() -> !results.isEmpty(), 10000));
        // The extra keyed by the service's class name carries FAILED, and the URL is echoed under
        // ArticleUrlBundleKey so a receiver can tell which article failed.
        assertEquals("com.galmetor.sportsdaytalk.api.FAILED", results.get(0).getStringExtra(ArticleUpdateService.class.getName()));
        assertEquals(url, results.get(0).getStringExtra(ArticleUpdateService.ArticleUrlBundleKey));
    }
}
