/*
 * Exercises the story screen: opening a story from the home feed, loading one from a launch
 * intent's URL, routing in-story links, and the web chrome client's fullscreen video container.
 * The two helpers find the newest story fragment's HybridWebView and the HTML it last loaded
 * through Robolectric's web view shadow, so tests can poll on page content. The first test fakes
 * the page script's report of placeholder positions, then checks that native views land at those
 * positions, that sharing and the inline photo gallery work, and that coming back from the gallery
 * restores the story's own share.
 */
package com.galmetor.sportsdaytalk.fragments;

import static com.galmetor.sportsdaytalk.testing.FeedScreens.positionsOf;
import static com.galmetor.sportsdaytalk.testing.FeedScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.config.ArticleViewWebChromeClient;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;
import com.galmetor.sportsdaytalk.views.ArticleHeaderView;
import com.galmetor.sportsdaytalk.views.DFPAdCellView;
import com.galmetor.sportsdaytalk.views.InlinePhotoView;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.JavascriptInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ArticleViewFragmentTest {
    private static final String RANGERS_STORY = "http://localhost:8080/sports/rangers/2025/03/14/"
            + "rangers-set-their-spring-rotation-after-a-strong-cactus-league-week";
    private static final String COWBOYS_STORY = "http://localhost:8080/sports/cowboys/2025/03/14/"
            + "cowboys-open-offseason-program-with-a-focus-on-the-pass-rush";

    /**
     * Activity under test, torn down after each test; the video test never sets it and leaves it
     * null.
     */
    private Activity main;

    @After
    public void end() {
        // Skipped when a test never started a screen.
        if (main != null) {
            FeedScreens.end(main);
        }
    }

    /** The web view of the newest story view. */
    private HybridWebView newestStory() {
        // Keeps overwriting as it walks all fragments, so the last ArticleViewFragment that has a
        // view wins; stays null when none has been created yet.
        HybridWebView web = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArticleViewFragment && fragment.getView() != null) {
                web = fragment.getView().findViewById(R.id.fragment_article_view_hybrid_webview);
            }
        }
        return web;
    }

    /** The page the newest story view loaded, or "" before it has one. */
    private String newestPage() {
        HybridWebView web = newestStory();
        // The web view or its last loadDataWithBaseURL call may be absent; either case yields an
        // empty string, which callers poll against.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void storyFromTheFeedPlacesNativeViewsWhereThePageSaysSharesAndItsPhotoOpensTheInlineGallery() throws Exception {
        main = FeedScreens.startHome();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // Opens the first story header cell found in the feed.
        show(feed, positionsOf(feed, R.layout.cell_article_header).get(0)).performClick();

        // Polls the looper for up to 10 seconds until some page has been loaded into the story's
        // web view.
        assertTrue(AppRunner.runUntil(() -> !newestPage().isEmpty(), 10000));
        HybridWebView web = newestStory();
        String html = newestPage();
        // The loaded HTML must hold the text styling, body paragraphs, an embedded social post and
        // a code-wrapped table.
        assertTrue(html.contains(".galveston-text {"));
        assertTrue(html.contains("<p>Here is what it means.</p>"));
        assertTrue(html.contains("<blockquote class=\"social-post\">"));
        assertTrue(html.contains("<div class=\"galveston-code\"><table class=\"infobox\">"));

        // The page script reports where the placeholders are, in page order, 300 dp apart.
        Matcher holders = Pattern.compile("<div id=\"([^\"]+)\" class=\"msd-native-view-holder\">").matcher(html);
        // Builds the JSON the page script would send: each placeholder id maps to a box at left
        // 16, width 288, height 100, with tops 0, 300, 600, 900 and 1200 for five placeholders.
        JSONObject locations = new JSONObject();
        int top = 0;
        while (holders.find()) {
            locations.put(holders.group(1), new JSONObject().put("left", 16).put("top", top).put("width", 288).put("height", 100));
            top += 300;
        }
        ((JavascriptInterface) shadowOf(web).getJavascriptInterface("MSDHybridWebView")).nativeViewHolderLocationsDidChange(locations.toString());
        // The condition never holds, so this just runs half a second of looper time to let the
        // views be placed.
        AppRunner.runUntil(() -> false, 500);

        // Top ad, header, the in-story photos, the ad after the third paragraph, bottom ad.
        List<Class<?>> kinds = List.of(DFPAdCellView.class, ArticleHeaderView.class, InlinePhotoView.class,
                DFPAdCellView.class, DFPAdCellView.class);
        // Five placeholders must give exactly five child views, the i-th at top 300 × i (the third
        // at 600), each of the expected class in page order.
        assertEquals(5, web.getChildCount());
        for (int i = 0; i < 5; i++) {
            View child = web.getChildAt(i);
            assertEquals(kinds.get(i), child.getClass());
            assertEquals(16, child.getLeft());
            assertEquals(300 * i, child.getTop());
        }
        assertTrue(AppRunner.textsOnScreen(web.getChildAt(1)).contains("Cowboys open offseason program with a focus on the pass rush"));
        // The inline photo cell shows a count of the further photos, then the caption, then the
        // credit.
        assertEquals(List.of("+1 more", "After the game.", "Ava Reyes/Staff Photographer"), AppRunner.textsOnScreen(web.getChildAt(2)));

        // The toolbar share sends the headline and the story's short link joined by one space as
        // the text extra.
        main.findViewById(R.id.galveston_toolbar_share_button).performClick();
        assertEquals("Cowboys open offseason program with a focus on the pass rush http://localhost:8080/s/sd1",
                FeedScreens.sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));

        // A tap on the in-story photo opens the story's photos as a gallery.
        View photo = web.getChildAt(2);
        // A down and an up event 50 ms apart at the same point make a short tap on the photo view.
        long now = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        AppRunner.runUntil(() -> false, 500);
        RecyclerView gallery = main.findViewById(R.id.gallery_recycler_view);
        // The gallery's first row carries a different caption from the one the inline cell showed,
        // and the gallery has two photo rows in all.
        assertEquals(List.of("Before the game.", "Ava Reyes/Staff Photographer"), AppRunner.textsOnScreen(gallery.getChildAt(0)));
        assertEquals(2, positionsOf(gallery, R.layout.cell_gallery_scrolling_item).size());

        // Back on the story, the toolbar's share is the story's own again.
        ShadowLog.clear();
        // The log was cleared just before, so the event check at the end only sees the share done
        // after returning.
        main.findViewById(R.id.toolbar_back_button).performClick();
        AppRunner.runUntil(() -> false, 500);
        main.findViewById(R.id.galveston_toolbar_share_button).performClick();
        assertEquals("Cowboys open offseason program with a focus on the pass rush http://localhost:8080/s/sd1",
                FeedScreens.sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(FeedScreens.eventLogged("StoryView_Share"));
    }

    @Test
    public void storyByUrlIsFetchedAndShownAndALinkOffTheApiOpensTheBrowser() throws Exception {
        // Both later loads fetch from the server, so it must be up before the launch.
        StandInServerProcess.ensureRunning();
        // A tapped push message starts the launcher with the story's URL.
        Context context = RuntimeEnvironment.getApplication();
        // The app's own launch intent, with the story URL in the extra named url.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("url", RANGERS_STORY);
        // The launcher activity starts a next activity; starting that one in turn is what brings
        // up the story.
        main = AppRunner.start(shadowOf(AppRunner.start(launch)).getNextStartedActivity());
        assertTrue(AppRunner.runUntil(() -> newestPage().contains("<p>Rangers set their spring rotation after a strong Cactus League week."), 10000));

        // An in-story link to another story opens it in the app.
        HybridWebView web = newestStory();
        // The web view client is called directly, as if the page had navigated to another story's
        // URL.
        WebViewClient links = shadowOf(web).getWebViewClient();
        links.shouldOverrideUrlLoading(web, COWBOYS_STORY);
        assertTrue(AppRunner.runUntil(() -> newestPage().contains("<p>Cowboys open offseason program"), 10000));

        // A link the API can't serve goes to the browser.
        FeedScreens.installBrowser(main);
        links.shouldOverrideUrlLoading(web, "https://www.example.com/about");
        // A URL that is not a story the API serves leaves the app as an ACTION_VIEW intent
        // carrying the same URI.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/about"), view.getData());
    }

    @Test
    public void aFullscreenVideoShownAndHiddenAgainLeavesNoOldVideoInItsContainer() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        ArticleViewWebChromeClient client = new ArticleViewWebChromeClient(screen, container);
        // Two rounds: if a hidden video stayed attached, the second show would leave two children
        // and fail the count of one.
        for (int i = 0; i < 2; i++) {
            client.onShowCustomView(new View(screen), () -> { });
            assertEquals(1, container.getChildCount());
            client.onHideCustomView();
        }
        assertEquals(0, container.getChildCount());
    }
}
