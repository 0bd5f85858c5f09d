/*
 * Robolectric tests that start the home screen through FeedScreens, switch the bottom bar to its
 * first tab and check the Teams list row by row against TEAMS. The first test opens a team feed,
 * checks its schedule and standings links, and uses the toolbar star to add and remove the team as
 * a favourite, which also changes its push topic. The second test gives a team an unreachable logo
 * URL and checks that leaving the screen first leaves the Teams list in place. Each test stores
 * its activity in main so that the @After method can end it.
 */
package com.galmetor.sportsdaytalk.fragments;

import static com.galmetor.sportsdaytalk.testing.FeedScreens.positionsOf;
import static com.galmetor.sportsdaytalk.testing.FeedScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.teams.TeamFavoriteHelper;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;
import com.google.firebase.messaging.FirebaseMessaging;
import com.roughike.bottombar.BottomBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamListFragmentTest {
    /**
     * Expected row texts after the favourites block, in adapter order: section headers, and then
     * each team as its city text followed by its name text, so one row can add two entries.
     */
    private static final List<String> TEAMS = List.of("Pro Teams", "Dallas", "Cowboys", "Texas", "Rangers",
            "Dallas", "Mavericks", "Dallas", "Stars", "College Teams", "Dallas", "SMU", "Fort Worth", "TCU",
            "Other Teams", "North Texas", "High School");

    /**
     * Stays null if startHome throws, so end() skips the shutdown.
     */
    private Activity main;

    @After
    public void end() {
        if (main != null) {
            FeedScreens.end(main);
        }
    }

    /**
     * Flattens the list by showing each adapter position in turn and collecting that row's texts,
     * so the result is compared text by text rather than row by row.
     */
    private List<String> rows(RecyclerView list) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(AppRunner.textsOnScreen(show(list, i)));
        }
        return texts;
    }

    private void back() throws InterruptedException {
        main.findViewById(R.id.toolbar_back_button).performClick();
        // The condition is never true, so this only runs the app loop for 300 ms to let the pop
        // back to the list finish.
        AppRunner.runUntil(() -> false, 300);
    }

    @Test
    public void teamsTabOpensATeamFeedWithScheduleStandingsAndAFavouriteButton() throws Exception {
        main = FeedScreens.startHome();
        // Clears the saved favourites first, so the list starts in its no-favourites form whatever
        // an earlier run left behind.
        for (String slug : TeamFavoriteHelper.INSTANCE.getFavoriteTeamSectionSlugs()) {
            TeamFavoriteHelper.INSTANCE.removeFavoriteTeamFromSectionSlug(slug);
        }
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(0).performClick();
        RecyclerView teams = main.findViewById(R.id.teams_recycler_view);
        List<String> noFavourites = new ArrayList<>(List.of("Favorite Teams", "Open a team and tap its star to add it to your favorites."));
        noFavourites.addAll(TEAMS);
        // With no favourites, the favourites header is followed by a one-line hint instead of team
        // rows.
        assertEquals(noFavourites, rows(teams));

        // Position 3 is the Cowboys row: 0 is the favourites header, 1 the hint, 2 "Pro Teams",
        // and 3 the row holding "Dallas" and "Cowboys". The title check below confirms this.
        show(teams, 3).performClick();
        AppRunner.runUntil(() -> false, 300);
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // The feed counts as loaded once any article header cell exists, and the loop waits up to
        // 10 s for it.
        assertTrue(AppRunner.runUntil(() -> !positionsOf(feed, R.layout.cell_article_header).isEmpty(), 10000));
        assertEquals("Cowboys", ((TextView) main.findViewById(R.id.toolbar_titleView)).getText().toString());
        // The schedule-and-standings cell appears once, at the top of the feed.
        assertEquals(List.of(0), positionsOf(feed, R.layout.cell_schedule_standings));
        assertTrue(AppRunner.textsOnScreen(show(feed, positionsOf(feed, R.layout.cell_article_header).get(0)))
                .contains("Cowboys open offseason program with a focus on the pass rush"));

        FeedScreens.installBrowser(main);
        View buttons = show(feed, 0);
        buttons.findViewById(R.id.team_schedule_button).performClick();
        // The schedule link carries the sport and the team's id. The standings link below carries
        // only the sport.
        assertEquals(Uri.parse("http://localhost:8080/schedule/nfl/6"), shadowOf(main).getNextStartedActivity().getData());
        buttons.findViewById(R.id.team_standings_button).performClick();
        assertEquals(Uri.parse("http://localhost:8080/standings/nfl"), shadowOf(main).getNextStartedActivity().getData());

        // The star adds the team: its push topic is subscribed and the Teams list shows it first.
        View star = main.findViewById(R.id.galveston_toolbar_favorite_button);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        // The content description reports the star's state, so it is checked in place of the icon.
        assertEquals("Favorite team, on", star.getContentDescription());
        // Adding a favourite subscribes the team's slug as a messaging topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("cowboys"));
        back();
        List<String> cowboysFavourite = new ArrayList<>(List.of("Favorite Teams", "Dallas", "Cowboys"));
        cowboysFavourite.addAll(TEAMS);
        // The team now appears under the favourites header as its city and name, and the hint is
        // gone.
        assertEquals(cowboysFavourite, rows(teams));

        // Opened from the favourites, the star removes it again.
        show(teams, 1).performClick();
        // Position 1 is now the Cowboys favourite row, so this opens the same team feed a second
        // time.
        AppRunner.runUntil(() -> false, 300);
        star.performClick();
        assertEquals("Favorite team, off", star.getContentDescription());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("cowboys"));
        back();
        // Removing the last favourite brings back the hint row.
        assertEquals(noFavourites, rows(teams));
    }

    @Test
    public void leavingATeamFeedBeforeItsLogoFailsToLoadKeepsTheTeamsList() throws Exception {
        main = FeedScreens.startHome();
        // The Cowboys' logo is at a host that refuses the connection.
        Section cowboys = DatabaseHelper.getSectionForSlug("cowboys");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Rewrites the Cowboys section with every field kept except the logo URL. The included
        // tags are stored as one pipe-joined string, so they are split back into a list for the
        // constructor.
        realm.copyToRealmOrUpdate(new Section("cowboys", List.of(cowboys.getIncludedTags().split("\\|")), cowboys.getSocket(),
                cowboys.getCity(), cowboys.getName(), "http://localhost:1/cowboys.png", cowboys.getStatscomSport(), cowboys.getStatscomId()));
        realm.commitTransaction();
        realm.close();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(0).performClick();
        show(main.findViewById(R.id.teams_recycler_view), 3).performClick();
        // Idling the main looper runs the pending fragment transaction, so the container holds the
        // team fragment when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment team = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        back();

        // The failed logo load, which the team screen logs, ends after the screen has gone.
        assertTrue(AppRunner.runUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.type == Log.ERROR && log.tag.startsWith("TeamArticlesFeed")), 10000));
        // The fragment captured before leaving is no longer added, yet its late logo failure did
        // not bring the team screen back.
        assertFalse(team.isAdded());
        assertNotNull(main.findViewById(R.id.teams_recycler_view));
    }
}
