/*
 * Tests the section story feeds: home feed contents, paging and pull-to-refresh, recovery after
 * the server stops, ad placement by DFPAdFeedTransformer, per-feed change notices from
 * ArticleFeed, and how story and gallery cells clear old images when rebound. Feed tests start the
 * home screen through FeedScreens and count story cells with the stories helper; cell tests
 * inflate bare cells with the app theme and bind models built by the story helper or by hand.
 * Teardown brings the server back up before ending the activity, since one test stops it.
 */
package com.galmetor.sportsdaytalk.fragments;

import static com.galmetor.sportsdaytalk.testing.FeedScreens.positionsOf;
import static com.galmetor.sportsdaytalk.testing.FeedScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.feeds.ArticleFeed;
import com.galmetor.sportsdaytalk.feeds.transformers.DFPAdFeedTransformer;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.ArticleBodyChunk;
import com.galmetor.sportsdaytalk.models.ArticleCategory;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Image;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;
import com.galmetor.sportsdaytalk.views.ArticleHeaderView;
import com.galmetor.sportsdaytalk.views.GalleryView;
import com.roughike.bottombar.BottomBar;
import com.welvotec.library.feeds.Feed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmList;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionFeedFragmentTest {
    private Activity main;

    @After
    public void end() throws Exception {
        // Restarts the server even when a test failed while it was stopped, so the next test finds
        // it running.
        StandInServerProcess.ensureRunning();
        if (main != null) {
            FeedScreens.end(main);
        }
    }

    /**
     * Counts header cells plus gallery cells, both of which are one feed item each; ad, live show
     * and load-more rows are not counted.
     */
    private static int stories(RecyclerView feed) {
        return positionsOf(feed, R.layout.cell_article_header).size() + positionsOf(feed, R.layout.cell_gallery).size();
    }

    @Test
    public void homeFeedShowsLiveShowStoriesAndAdsThenPagesUntilTheServerRunsOut() throws Exception {
        main = FeedScreens.startHome();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);

        // The live show cell leads the feed, and a tap opens the player.
        assertEquals(R.layout.cell_live_show, feed.getAdapter().getItemViewType(0));
        // Item 0's view type is its layout id, so it is matched to the live show layout; the cell
        // must show at least three texts, which the failure message lists.
        View liveShow = show(feed, 0);
        assertTrue(AppRunner.textsOnScreen(liveShow).toString(), AppRunner.textsOnScreen(liveShow).size() >= 3);
        liveShow.performClick();
        // The tap on the live show cell starts the full-screen player activity.
        assertEquals(FullscreenPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The newest story: tag, headline, author and date, with the team logo loaded.
        View story = show(feed, positionsOf(feed, R.layout.cell_article_header).get(0));
        List<String> texts = AppRunner.textsOnScreen(story);
        // The header shows tag, headline, author and date in that order; the failure message
        // prints what was found.
        assertEquals(texts.toString(), List.of("Cowboys", "Cowboys open offseason program with a focus on the pass rush",
                "Ava Reyes", "Mar 14, 2025"), texts);
        ImageView logo = story.findViewById(R.id.article_view_team_logo_image_view);
        // The logo loads asynchronously, so it is polled for up to 5 seconds.
        assertTrue(AppRunner.runUntil(() -> logo.getDrawable() != null, 5000));

        // Ads come with no fill, so their cells keep a placeholder.
        View ad = show(feed, positionsOf(feed, R.layout.cell_dfp_ad_layout).get(0));
        // Whichever of the two placeholders the cell uses must be the one showing.
        assertTrue(ad.findViewById(R.id.dfp_ad_banner_placeholder).isShown() || ad.findViewById(R.id.dfp_ad_big_placeholder).isShown());

        // The stand-in's home socket holds 30 items, in pages of 10: three pages, then an empty one.
        assertEquals(10, stories(feed));
        // Starting from 10 stories, three scrolls to the end ask for pages 2 to 4; page 4 comes
        // back empty, so the count stops at 30.
        for (int page = 2; page <= 4; page++) {
            FeedScreens.scrollToEnd(feed);
            AppRunner.runUntil(() -> false, 1000);
        }
        assertEquals(30, stories(feed));
        List<Integer> loadMore = positionsOf(feed, R.layout.cell_load_more);
        // Once no load is running, the load-more row's spinner is hidden.
        assertEquals(View.INVISIBLE, show(feed, loadMore.get(0)).findViewById(R.id.cell_load_more_progress_bar).getVisibility());

        // Leaving the tab logs how far the feed was scrolled.
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(0).performClick();
        // The scroll event is logged when tab 0 is clicked while on the home tab.
        assertTrue(FeedScreens.eventLogged("SportsDayTab_Scroll"));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageAndDropsTheOthers() throws Exception {
        main = FeedScreens.startHome();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        FeedScreens.scrollToEnd(feed);
        // Two pages, 20 stories, are loaded before the refresh.
        assertTrue(AppRunner.runUntil(() -> stories(feed) == 20, 10000));

        // The swipe's end, as SwipeRefreshLayout reports it once its spinner has settled.
        SwipeRefreshLayout swipe = main.findViewById(R.id.story_feed_swipe_refresh_layout);
        // The listener is read from the layout's private field and called directly, skipping the
        // swipe gesture itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh must turn the spinner on at once.
        assertTrue(swipe.isRefreshing());

        assertTrue(AppRunner.runUntil(() -> !swipe.isRefreshing(), 10000));
        // Once the spinner stops, only the first page's 10 stories remain.
        assertEquals(10, stories(feed));
    }

    @Test
    public void serverStoppedShowsTheErrorSnackbarWhoseRetryLoadsOnceTheServerIsBack() throws Exception {
        // Makes sure the process is up before stopping it, so the launch then runs with no server.
        StandInServerProcess.ensureRunning();
        StandInServerProcess.stop();
        main = AppRunner.startFromLauncher();
        View screen = main.getWindow().getDecorView();
        // The snackbar's Retry action and its message appear once the first load fails.
        assertTrue(AppRunner.runUntil(() -> AppRunner.textsOnScreen(screen).contains("Retry"), 10000));
        assertTrue(AppRunner.textsOnScreen(screen).contains("Something went wrong. Please try again."));

        StandInServerProcess.ensureRunning();
        // The snackbar's action button is found by the Material library's id.
        View retry = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(retry);
        // The server is back before the tap, so the retry loads the first page of 10 stories.
        retry.performClick();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        assertTrue(AppRunner.runUntil(() -> stories(feed) == 10, 10000));
        assertTrue(AppRunner.textsOnScreen(screen).contains("Cowboys open offseason program with a focus on the pass rush"));
    }

    @Test
    public void feedAdsGoBeforeTheFourthOfEachFiveStoriesAfterTheTopAd() {
        List<Object> stories = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            stories.add(new Article());
        }
        // Ten plain articles go through the home transformer; traced, the top ad is at 0, stories
        // 1–3 at 1–3, an ad at 4, stories 4–8 at 5–9, an ad at 10 and stories 9–10 at 11–12, 13
        // items in all.
        List<?> feed = new DFPAdFeedTransformer("home").transformedContentForOriginalContent(stories);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < feed.size(); i++) {
            if (feed.get(i) instanceof DFPAd) {
                ads.add(i);
            }
        }
        assertEquals(List.of(0, 4, 10), ads);
    }

    @Test
    public void eachSectionUpdateSettlesOnlyItsOwnFeedsReloadOrLoadMore() throws Exception {
        StandInServerProcess.ensureRunning();
        List<String> told = new ArrayList<>();
        // Only the home feed gets a listener; a dynamic proxy records the name of every callback
        // it receives.
        ArticleFeed home = new ArticleFeed("home");
        home.addFeedChangeListener((Feed.FeedChangeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Feed.FeedChangeListener.class}, (proxy, method, args) -> told.add(method.getName())));
        ArticleFeed cowboys = new ArticleFeed("cowboys");
        // The second feed reloads at the same time, so any of its completions reaching home's
        // listener would show up in the list.
        cowboys.reload();
        home.reload();
        home.loadMore();
        // Waits until all three requests have finished.
        assertTrue(AppRunner.runUntil(() -> !home.isReloading() && !home.isLoadingMore() && !cowboys.isReloading(), 10000));
        // Keeps only completion and failure callbacks and sorts them so order does not matter;
        // home must have finished one reload and one load-more and failed none.
        told.removeIf(name -> !name.contains("Finish") && !name.contains("Fail"));
        Collections.sort(told);
        assertEquals(List.of("feedDidFinishLoadMore", "feedDidFinishReload"), told);
        home.cleanUp();
        cowboys.cleanUp();
    }

    /**
     * Inflates a cell layout with no parent, themed with AppTheme over the application context, so
     * it can be bound without any screen.
     */
    private static View cell(int layout) {
        return LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).inflate(layout, null);
    }

    /**
     * Builds an unsaved article for the home section; with a photo URL its body holds one image
     * chunk, otherwise the body is empty and the cell has no photo to show.
     */
    private static Article story(String id, String photo) {
        RealmList<ArticleBodyChunk> body = new RealmList<>();
        if (photo != null) {
            RealmList<Image> images = new RealmList<>();
            images.add(new Image(photo, "", ""));
            body.add(new ArticleBodyChunk(ArticleBodyChunk.Type.image, null, images, null));
        }
        return new Article(id, "Ava Reyes", id, "", "", 1, 1, new RealmList<>(), body, "home", 0);
    }

    @Test
    public void aStoryCellReboundToAStoryWithoutAPhotoShowsNoneOfTheLastPhotoOrItsBlur() throws Exception {
        // The photo is fetched from the server, so it must be running.
        StandInServerProcess.ensureRunning();
        ArticleHeaderView header = (ArticleHeaderView) cell(R.layout.cell_article_header);
        ImageView image = header.findViewById(R.id.article_header_image_view);
        String photo = "http://localhost:8080/img/sd1.png";

        // Rebound while the photo still loads.
        header.configureIfNeeded(story("a", photo));
        // Binding b right after a leaves a's photo load in flight; after 2 seconds that late
        // result must not have reached the image view.
        header.configureIfNeeded(story("b", null));
        AppRunner.runUntil(() -> false, 2000);
        assertNull(image.getDrawable());

        // Rebound once the photo and its blur show.
        header.configureIfNeeded(story("c", photo));
        // Waits until c's photo and blur show, then binds d without a photo: image cleared, blur
        // hidden and solid layer shown at once, with no wait.
        assertTrue(AppRunner.runUntil(() -> header.blurClipView.getVisibility() == View.VISIBLE, 10000));
        header.configureIfNeeded(story("d", null));
        assertNull(image.getDrawable());
        assertEquals(View.INVISIBLE, header.blurClipView.getVisibility());
        assertEquals(View.VISIBLE, header.solidClipView.getVisibility());
    }

    @Test
    public void aGalleryCellReboundShowsTheNewTeamLogoAndNoneOfTheLastPhotoOrItsBlur() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Stores a section with a logo URL whose path matches the category used below, so
        // galleries with that primary category can show its logo.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new Section("cowboys", List.of("/sports/cowboys"), "cowboys", "Dallas", "Cowboys",
                "http://localhost:8080/img/cowboys.png", null, null));
        realm.commitTransaction();
        realm.close();
        RealmList<ArticleCategory> cowboys = new RealmList<>();
        cowboys.add(new ArticleCategory("Cowboys", ArticleCategory.Type.primary, "/sports/cowboys"));

        GalleryView gallery = (GalleryView) cell(R.layout.cell_gallery);
        gallery.configureWithGalleryIfNeeded(new Gallery("a", "", "a", "", "", 1, 1, new RealmList<>(), new RealmList<>(), "home", 0));
        // Going from a gallery with no categories to one with that primary category makes both
        // logo views visible.
        gallery.configureWithGalleryIfNeeded(new Gallery("b", "", "b", "", "", 1, 1, cowboys, new RealmList<>(), "home", 1));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_view_team_logo_image_view).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_view_team_logo_background_image_view).getVisibility());

        // Rebound to a gallery without photos, while the last photo loads and once it shows.
        StandInServerProcess.ensureRunning();
        RealmList<Image> photos = new RealmList<>();
        photos.add(new Image("http://localhost:8080/img/sd1.png", "", ""));
        ImageView image = gallery.findViewById(R.id.gallery_header_single_image_view);
        // As with story cells, c's photo is still loading when d, which has no photos, is bound.
        gallery.configureWithGalleryIfNeeded(new Gallery("c", "", "c", "", "", 1, 1, cowboys, photos, "home", 2));
        gallery.configureWithGalleryIfNeeded(new Gallery("d", "", "d", "", "", 1, 1, cowboys, new RealmList<>(), "home", 3));
        AppRunner.runUntil(() -> false, 2000);
        assertNull(image.getDrawable());
        // This time e's photo is allowed to load fully before f clears it and hides the blur.
        gallery.configureWithGalleryIfNeeded(new Gallery("e", "", "e", "", "", 1, 1, cowboys, photos, "home", 4));
        assertTrue(AppRunner.runUntil(() -> gallery.blurClipView.getVisibility() == View.VISIBLE, 10000));
        gallery.configureWithGalleryIfNeeded(new Gallery("f", "", "f", "", "", 1, 1, cowboys, new RealmList<>(), "home", 5));
        assertNull(image.getDrawable());
        assertEquals(View.INVISIBLE, gallery.blurClipView.getVisibility());
    }

    @Test
    public void aRecreatedViewLoadsTheFeedAgain() throws Exception {
        main = FeedScreens.startHome();
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment home = fragments.findFragmentById(R.id.fragment_container);
        // Detach and attach rebuild the fragment's view, which must then load the first page of 10
        // stories again.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();

        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // The adapter may be set after the view exists, so it is checked for null before counting.
        assertTrue(AppRunner.runUntil(() -> feed.getAdapter() != null && stories(feed) == 10, 10000));
    }
}
