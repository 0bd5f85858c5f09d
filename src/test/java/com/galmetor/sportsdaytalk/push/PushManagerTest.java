/*
 * Checks the Firebase topics that PushManager subscribes to. It covers the defaults on first
 * launch and the topic for a favourited team. It also covers moving topics from an earlier push
 * library's SQLite store, after which that database is deleted. Application.onCreate is called
 * again by hand to rerun startup on the same stored state.
 */
package com.galmetor.sportsdaytalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;
import com.google.firebase.messaging.FirebaseMessaging;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * The set of topics currently subscribed through FirebaseMessaging.
     */
    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    @Test
    public void firstLaunchSubscribesTheDefaultTopicsOnce() {
        // The application created for the test has already run its first-launch setup, which
        // subscribes these three topics.
        assertEquals(Set.of("breaking-news", "favorite-teams", "the-ticket"), topics());

        PushManager.getInstance().setNotificationsEnabledForType(PushManager.PushType.TheTicket, false);
        // A second startup does not resubscribe "the-ticket" after it was turned off, so defaults
        // are applied once.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(Set.of("breaking-news", "favorite-teams"), topics());
        assertFalse(PushManager.getInstance().areTicketNotificationsEnabled());
    }

    @Test
    public void favouringATeamInItsFeedSubscribesItsTopic() throws Exception {
        // The server must be running before launch so the feed has stories to load.
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // Waits up to 30 s until the feed holds more than three items.
        assertTrue(AppRunner.runUntil(() -> feed.getAdapter().getItemCount() > 3, 30000));
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(0).performClick();
        RecyclerView teams = main.findViewById(R.id.teams_recycler_view);
        assertTrue(AppRunner.runUntil(() -> childWithText(teams, "Rangers") != null, 30000));
        childWithText(teams, "Rangers").performClick();
        // The condition is never true, so this only runs the app for 500 ms to let the team screen
        // open.
        AppRunner.runUntil(() -> false, 500);

        View favourite = main.findViewById(R.id.galveston_toolbar_favorite_button);
        // Each click toggles the favourite, subscribing and then unsubscribing the team's
        // lowercase topic.
        favourite.performClick();
        assertTrue(topics().contains("rangers"));
        favourite.performClick();
        assertFalse(topics().contains("rangers"));
    }

    @Test
    public void topicsOfTheEarlierPushLibraryAreMovedAndItsDatabaseDeleted() {
        // Turning everything off first shows that the migrated tags, not the earlier settings,
        // decide the outcome.
        PushManager.getInstance().setNotificationsEnabled(false);
        PushManager.getInstance().setNotificationsEnabledForType(PushManager.PushType.TheTicket, false);
        Application app = RuntimeEnvironment.getApplication();
        // Builds the earlier library's database in the no-backup files directory, with its tags
        // stored as a JSON array.
        File directory = new File(app.getNoBackupFilesDir(), "com.urbanairship.databases");
        directory.mkdirs();
        File file = new File(directory, "push-prod_ua_preferences.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE preferences (_id TEXT PRIMARY KEY, value TEXT)");
        database.execSQL("INSERT INTO preferences VALUES ('com.urbanairship.push.TAGS', '[\"breaking-news\",\"the-ticket\"]')");
        database.close();

        // Restarting runs the migration: the stored tags become topics, ticket notifications are
        // turned back on, and the database file is removed.
        app.onCreate();
        assertTrue(topics().containsAll(Set.of("breaking-news", "the-ticket")));
        assertTrue(PushManager.getInstance().areTicketNotificationsEnabled());
        assertFalse(file.exists());
    }

    /**
     * Searches only the direct children, which in a RecyclerView are the rows currently laid out.
     * Returns the first child whose on-screen texts include the text, or null.
     */
    private static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppRunner.textsOnScreen(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }
}
