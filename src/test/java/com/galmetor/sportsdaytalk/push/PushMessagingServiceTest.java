/*
 * Drives PushMessagingService and the launcher path end to end against the local server. A push
 * that arrives while the main activity is open shows a dialog whose "View story" button loads the
 * story. A URL passed to EmptyMainActivity is handed to the main activity and opened once it
 * resumes. A URL the content API cannot serve is sent to another app as ACTION_VIEW. storyShows
 * decides success from the top fragment and a logged analytics event naming the headline. push()
 * builds the extras of a delivered push and is also used by GalvestonPushMessageTest.
 */
package com.galmetor.sportsdaytalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.EmptyMainActivity;
import com.galmetor.sportsdaytalk.fragments.ArticleViewFragment;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.OtherApps;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    /**
     * The headline is what the story view's analytics event must name once this URL has loaded.
     */
    static final String STORY_URL =
            "http://localhost:8080/sports/smu/2025/03/12/smu-basketball-reaches-the-conference-tournament-semifinals";
    static final String STORY_HEADLINE = "SMU basketball reaches the conference tournament semifinals";

    /** A delivered push's extras: a notification with title and body, and data under the given key. */
    static Bundle push(String title, String body, String urlKey, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString(urlKey, url);
        return bundle;
    }

    @Test
    public void pushWhileMainActivityIsInFrontShowsDialogAndViewStoryOpensTheStory() throws Exception {
        StandInServerProcess.ensureRunning();
        FragmentActivity main = (FragmentActivity) AppRunner.startFromLauncher();

        // The service is created directly, and the message is delivered by calling
        // onMessageReceived on it.
        Robolectric.buildService(PushMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push("Breaking", "SMU moves on", "url", STORY_URL)));
        // The condition is never true, so this only lets the app run for 200 ms so the dialog can
        // appear.
        AppRunner.runUntil(() -> false, 200);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Breaking", shadowOf(dialog).getTitle().toString());
        assertEquals("SMU moves on", shadowOf(dialog).getMessage().toString());
        assertEquals("View story", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Loading the story takes a network round trip, so up to 30 s is allowed.
        assertTrue(AppRunner.runUntil(() -> storyShows(main), 30000));
    }

    @Test
    public void launcherPushUrlOpensWhenMainActivityResumes() throws Exception {
        StandInServerProcess.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity forwards the URL by starting the main activity; that started
        // intent is then launched for real.
        Activity launcher = AppRunner.start(new Intent(app, EmptyMainActivity.class).putExtra("URL", STORY_URL));
        FragmentActivity main = (FragmentActivity) AppRunner.start(shadowOf(launcher).getNextStartedActivity());
        assertTrue(AppRunner.runUntil(() -> storyShows(main), 30000));
        // Once the story opens, the stored push URL has been taken, and reading it again gives
        // null.
        assertNull(PushStorageController.getInstance().getLatestPushMessageUrlString());

        // A URL the content API can't serve goes to another app.
        OtherApps.install(Intent.ACTION_VIEW, "https");
        // This time the URL is under the lowercase "url" key, and its host is not one the API
        // serves.
        launcher = AppRunner.start(new Intent(app, EmptyMainActivity.class).putExtra("url", "https://example.com/live"));
        AppRunner.start(shadowOf(launcher).getNextStartedActivity());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/live", view.getDataString());
    }

    @Test
    public void startCreatesTheBreakingNewsChannel() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel("breaking_news");
        assertEquals("Breaking news", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    /** The story view is on top and has loaded the pushed story (its open event names it). */
    static boolean storyShows(FragmentActivity main) {
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return top instanceof ArticleViewFragment && ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.startsWith("logEvent: StoryView_Open") && item.msg.contains(STORY_HEADLINE));
    }
}
