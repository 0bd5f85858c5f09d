/*
 * Drives the settings screen, reached both from the main screen's toolbar and by starting it
 * directly, and reads its rows by adapter position. Tapping a row's switch changes the messaging
 * topics subscribed and the switch states, and those states survive reopening the screen. The
 * contact row opens a mail chooser, the privacy row opens a web page, and the last row shows the
 * version. The topic tests pin how the notifications, favourite teams and The Ticket switches
 * affect each other. A short-screen test scrolls row holders out and back to check a recycled
 * switch row.
 */
package com.galmetor.sportsdaytalk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.OtherApps;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsActivityTest {
    /**
     * These are the adapter positions of the switch rows used here, while the contact, privacy and
     * version rows are read at 5, 6 and 7.
     */
    private static final int NOTIFICATIONS = 0;
    private static final int FAVOURITE_TEAMS = 2;
    private static final int THE_TICKET = 3;

    @Test
    public void settingsFromTheToolbarSwitchTopicsAndOpenContactPrivacyAndShowTheVersion() throws Exception {
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        main.findViewById(R.id.toolbar_settings_button).performClick();
        Activity settings = AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertEquals(SettingsActivity.class, settings.getClass());
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);

        // The Ticket starts on, and one tap both unsubscribes its topic and unchecks the switch.
        assertTrue(switchAt(rows, THE_TICKET).isChecked());
        tap(switchAt(rows, THE_TICKET));
        assertFalse(topics().contains("the-ticket"));
        assertFalse(switchAt(rows, THE_TICKET).isChecked());

        // A fresh SettingsActivity shows the same states, so the switches are read back from
        // stored state rather than kept by the first screen.
        RecyclerView reopened = AppRunner.start(new Intent(main, SettingsActivity.class)).findViewById(R.id.settings_recycler_view);
        assertTrue(switchAt(reopened, NOTIFICATIONS).isChecked());
        assertTrue(switchAt(reopened, FAVOURITE_TEAMS).isChecked());
        assertFalse(switchAt(reopened, THE_TICKET).isChecked());

        OtherApps.install(Intent.ACTION_SENDTO, "mailto");
        tap(row(rows, 5));
        // The mail intent sits wrapped as the chooser's EXTRA_INTENT, and its text carries the app
        // version, the Android version and a stream id line.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"contact@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version 4.2.23 (180)\nAndroid version 15\nStream ID "));

        OtherApps.install(Intent.ACTION_VIEW, "http");
        tap(row(rows, 6));
        assertEquals("http://localhost:8080/privacy", shadowOf(settings).getNextStartedActivity().getDataString());

        // textsOnScreen on a single row returns only that row's text, which here is the one
        // version line.
        assertEquals(List.of("Version SportsDay 4.2.23 (180)"), AppRunner.textsOnScreen(row(rows, 7)));
    }

    @Test
    public void notificationsSwitchIsTheMasterAndTheTeamsSwitchCoversEveryTeamTopic() throws Exception {
        RecyclerView rows = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class))
                .findViewById(R.id.settings_recycler_view);

        // Off: only breaking news is dropped, yet the other switches show off with it.
        tap(switchAt(rows, NOTIFICATIONS));
        assertEquals(Set.of("favorite-teams", "the-ticket"), topics());
        assertFalse(switchAt(rows, FAVOURITE_TEAMS).isChecked());
        assertFalse(switchAt(rows, THE_TICKET).isChecked());

        // Favourite teams on turns breaking news back on, and with it The Ticket's switch.
        tap(switchAt(rows, FAVOURITE_TEAMS));
        assertEquals(Set.of("breaking-news", "favorite-teams", "the-ticket"), topics());
        assertTrue(switchAt(rows, NOTIFICATIONS).isChecked());
        assertTrue(switchAt(rows, THE_TICKET).isChecked());

        // Favourite teams off unsubscribes every configured team, not only the favourites.
        FirebaseMessaging.getInstance().subscribeToTopic("tcu");
        tap(switchAt(rows, FAVOURITE_TEAMS));
        assertEquals(Set.of("breaking-news", "the-ticket"), topics());
        assertTrue(switchAt(rows, NOTIFICATIONS).isChecked());
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void onAShortScreenASwitchRowScrolledBackInShowsItsSwitchAndATapOnItOpensNothing() throws Exception {
        Activity settings = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);
        OtherApps.install(Intent.ACTION_SENDTO, "mailto");
        OtherApps.install(Intent.ACTION_VIEW, "http");

        // Scrolled down to privacy and back up as a finger does, so row holders are used again.
        for (int dy : new int[] {10, -10}) {
            for (int i = 0; i < 100; i++) {
                rows.scrollBy(0, dy);
                AppRunner.runUntil(() -> true, 20);
            }
        }
        // A row that is bound again must still show its switch, and tapping the notifications row
        // itself starts no activity.
        assertEquals(View.VISIBLE, switchAt(rows, NOTIFICATIONS).getVisibility());
        tap(row(rows, NOTIFICATIONS));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not currently laid out, so
     * every position read here must be on screen.
     */
    private static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Switch switchAt(RecyclerView rows, int position) {
        return row(rows, position).findViewById(R.id.settings_item_switch);
    }

    private static void tap(View view) throws InterruptedException {
        view.performClick();
        AppRunner.runUntil(() -> true, 100);
    }
}
