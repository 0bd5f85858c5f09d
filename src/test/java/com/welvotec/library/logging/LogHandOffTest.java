/*
 * Drives three app paths that log: an article URL whose host is unsupported, a category JSON with
 * an unsupported type, and a player service destroyed right after creation. It then gathers every
 * Robolectric log entry under the "FirebaseCrashlytics" tag. It checks both messages arrive with a
 * "log: " prefix, that a "recordException" line is there, and what the recorded throwable says.
 */
package com.welvotec.library.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmetor.sportsdaytalk.parsing.ArticleCategoryParser;
import com.galmetor.sportsdaytalk.player.LockScreenPlayerService;
import com.galmetor.sportsdaytalk.services.ArticleUpdateService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's logs reach the delegate that GalvestonApplication hands to Crashlytics (a stand-in
 * that writes to android.util.Log under the tag "FirebaseCrashlytics").
 */
@RunWith(RobolectricTestRunner.class)
public class LogHandOffTest {
    @Test
    public void debugLinesAndErrorsOfTheAppReachCrashlytics() throws Exception {
        ArticleUpdateService.apiQueryParametersForArticleUrl("http://elsewhere.example/a/b/c/d/e/f");
        ArticleCategoryParser.articleCategoryFromJson(new JSONObject("{\"categoryType\":\"tertiary\"}"));
        // A player service that the system ends before it started records an exception.
        Robolectric.buildService(LockScreenPlayerService.class).create().destroy();

        List<String> lines = new ArrayList<>();
        Throwable recorded = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            lines.add(item.msg);
            // Keeps the throwable of the last entry that has one; if no entry has one, recorded
            // stays null.
            recorded = item.throwable != null ? item.throwable : recorded;
        }
        // Passing all captured lines as the message shows them whenever a check fails.
        assertTrue(lines.toString(), lines.contains("log: Host \"elsewhere.example\" not supported by API."));
        assertTrue(lines.toString(), lines.contains("log: Article category type not supported: tertiary"));
        assertTrue(lines.toString(), lines.contains("recordException"));
        assertEquals("PlayerManger was null!", recorded.getMessage());
    }
}
