/*
 * Checks how a section update pages through the feed and stores what it gets. The test puts its
 * own HTTP server on the port, answering the section list with one "home" section and each
 * page-data request with the next queued page. It first runs a section-list update so that section
 * is stored, then runs four section updates in turn and checks the stored items, the last loaded
 * index, the feed-from values asked for and the broadcast statuses. Order matters: each update
 * pops one page, so the pages line up with the calls.
 */
package com.galmetor.sportsdaytalk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.InTestServer;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SectionUpdateServiceTest {
    /**
     * The includedtags value "/sports" and socket "home" come back, URL-encoded, as feed-filtered
     * and feed-socket in the expected page-data query.
     */
    private static final String SECTIONS = "{\"sections\":[{\"slug\":\"home\",\"name\":\"SportsDay\",\"city\":\"Dallas\","
            + "\"logo\":\"http://localhost:8080/img/home.png\",\"socket\":\"home\",\"includedtags\":[\"/sports\"]}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> statuses = new ArrayList<>();

    /**
     * The hit's id is also its heading; the assertions expect it stored under the id plus "-home",
     * so "a" becomes "a-home".
     */
    private static String hit(String id, String dataType) {
        return "{\"_id\":\"" + id + "\",\"_url\":\"u\",\"_shortUrl\":\"u\",\"_source\":{\"dataType\":\"" + dataType
                + "\",\"updateDate\":1,\"dates\":{\"lastPublishDate\":1},\"content\":{\"data\":{\"heading\":\"" + id + "\"}}}}";
    }

    /**
     * With no hits this gives an empty content array, which the last update must report as FAILED.
     */
    private static String page(String... hits) {
        return "{\"feed\":{\"content\":[" + String.join(",", hits) + "]}}";
    }

    /**
     * The condition is always true, so this runs the main looper until no enqueued work waits or
     * runs, for at most 10 seconds.
     */
    private void update(boolean isReload) throws InterruptedException {
        SectionUpdateService.enqueueWork(context, SectionUpdateService.newSectionUpdateIntent(context, "home", isReload));
        AppRunner.runUntil(() -> true, 10000);
    }

    /** The section's stored stories and galleries, by key, with their section index. */
    private static Map<String, Integer> stored() {
        // Articles and galleries share one map, so a key present in both would keep the gallery's
        // index.
        Realm realm = Realm.getDefaultInstance();
        Map<String, Integer> items = new TreeMap<>();
        for (Article article : realm.where(Article.class).equalTo("sectionSlug", "home").findAll()) {
            items.put(article.getKey(), article.getSectionIndex());
        }
        for (Gallery gallery : realm.where(Gallery.class).equalTo("sectionSlug", "home").findAll()) {
            items.put(gallery.getKey(), gallery.getSectionIndex());
        }
        realm.close();
        return items;
    }

    @Test
    public void pagesFollowTheStoredIndexAndOnlyAReloadDeletesWhatThePageNoLongerHolds() throws Exception {
        // One page per update, in call order; a fifth page-data request would pop an empty deque
        // and throw NoSuchElementException in the server handler.
        Deque<String> pages = new ArrayDeque<>(List.of(
                page(hit("a", "story"), hit("x", "video"), hit("g", "photogallery")),
                page(hit("b", "story")),
                page(hit("a", "story")),
                page()));
        // Keeps the status each broadcast carries under the service's class name; broadcasts
        // without that extra are ignored.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra(SectionUpdateService.class.getName())) {
                    statuses.add(intent.getStringExtra(SectionUpdateService.class.getName()));
                }
            }
        }, new IntentFilter("com.galmetor.sportsdaytalk.api.BROADCAST"));

        try (InTestServer server = new InTestServer(request -> request.startsWith("GET /api/sections") ? SECTIONS
                : request.startsWith("GET /api/page-data") ? pages.pop() : "")) {
            // Stores the home section first; the statuses it broadcasts are cleared below, so only
            // the four updates are counted.
            SectionListUpdateService.enqueueWork(context, new Intent(context, SectionListUpdateService.class));
            AppRunner.runUntil(() -> true, 10000);
            statuses.clear();

            // A page of 10 asked from 0: the dropped hit still uses up index 1, and the next page
            // is asked from 10 whatever number of items came.
            update(true);
            // The video hit "x" is not stored, and "g" keeps index 2, its place in the page.
            assertEquals(Map.of("a-home", 0, "g-home", 2), stored());
            assertEquals(10, DatabaseHelper.getLastLoadedIndexForSectionWithSlug("home"));

            // Not a reload, so the request starts from the stored 10 and earlier items stay; "b"
            // at page place 0 gets 0 + 10, and the index moves to 20.
            update(false);
            assertEquals(Map.of("a-home", 0, "g-home", 2, "b-home", 10), stored());
            assertEquals(20, DatabaseHelper.getLastLoadedIndexForSectionWithSlug("home"));

            // A reload starts from 0 again and deletes the stored items its page lacks.
            update(true);
            // "b-home" and "g-home" are deleted, and the index falls back to 10.
            assertEquals(Map.of("a-home", 0), stored());
            assertEquals(10, DatabaseHelper.getLastLoadedIndexForSectionWithSlug("home"));

            // An empty page is a failure and deletes nothing.
            update(true);
            // The earlier "a-home" survives the failed update.
            assertEquals(Map.of("a-home", 0), stored());

            List<String> feedFroms = new ArrayList<>();
            for (String request : server.requests) {
                if (request.startsWith("GET /api/page-data")) {
                    // Keeps only the feed-from digits of each recorded page-data request.
                    feedFroms.add(request.replaceAll(".*feed-from=(\\d+).*", "$1"));
                }
            }
            // The third and fourth updates are reloads, so both ask from 0.
            assertEquals(List.of("0", "10", "0", "0"), feedFroms);
            assertTrue(server.requests.contains(
                    "GET /api/page-data?feed=true&feed-from=0&feed-size=10&feed-filtered=%2Fsports&feed-socket=home"));
        }
        // Checked after the server is closed; only the fourth update, with its empty page, gives
        // FAILED.
        assertEquals(List.of("com.galmetor.sportsdaytalk.api.COMPLETED", "com.galmetor.sportsdaytalk.api.COMPLETED",
                "com.galmetor.sportsdaytalk.api.COMPLETED", "com.galmetor.sportsdaytalk.api.FAILED"), statuses);
    }
}
