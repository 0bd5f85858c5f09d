/*
 * Starts LockScreenPlayerService as the app does once live playback begins, reads its foreground
 * notification, and presses the notification's actions by replaying their saved intents through
 * the service controller. The first test steps the player through pause, play, rewind, fast
 * forward and stop while advancing the main looper's clock, then reads the single logged
 * RadioSession. The second test builds the service directly while a clip plays and no segment is
 * current.
 */
package com.galmetor.sportsdaytalk.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.PlayerManager.PlayerState;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Instrumenting the player package makes PlayerManager's session times follow the test's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galmetor.sportsdaytalk.player")
public class LockScreenPlayerServiceTest {
    /**
     * Set by each test before tap is called; tap reads both this and notification.
     */
    private ServiceController<LockScreenPlayerService> service;
    private Notification notification;

    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    /** Sends the notification's action, as its button does, and runs the work it posts. */
    private void tap(int action) {
        // The intent saved in the action's PendingIntent is what the system would deliver when the
        // button is pressed.
        Intent intent = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        // The start id is action + 2, which keeps every tap's id above the 1 used for the first
        // start: action 0 gives 2 and action 3 gives 5.
        service.withIntent(intent).startCommand(0, action + 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void listen(int seconds) {
        // Advances the looper's clock by the given seconds and runs whatever falls due, standing
        // in for listening time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theNotificationShowsTheSegmentItsActionsActOnThePlayerAndTheSessionIsLogged() throws Exception {
        Activity main = Radio.openTicketTab();
        Radio.play(Radio.listenLive(main));
        // Playing live made the app start this service, and the same intent is used to build it
        // here.
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(LockScreenPlayerService.class.getName(), start.getComponent().getClassName());

        service = Robolectric.buildService(LockScreenPlayerService.class, start).create().startCommand(0, 1);
        notification = shadowOf(service.get()).getLastForegroundNotification();
        TicketSegment segment = ScheduleHelper.getCurrentSegment();
        assertEquals(segment.getSegmentName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Ticket • " + segment.getSegmentLocalTime(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            actions.add(action.title.toString());
        }
        // This order fixes tap's indexes: 0 rewind, 1 pause or play, 2 fast forward, 3 stop.
        assertEquals(List.of("Rewind", "Pause", "Fast forward", "Stop"), actions);

        PlayerManager manager = PlayerManager.getInstance();
        listen(60);
        tap(1);
        assertEquals(PlayerState.PAUSED, manager.getCurrentPlayerState());
        // A second tap on the same action resumes playback.
        tap(1);
        assertTrue(manager.isPlaying());
        long position = manager.getPlayerTime();
        tap(0);
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        // Rewind moves 15000 ms back from the position read just before, within 100 ms.
        assertEquals(position - 15000, manager.getPlayerTime(), 100);
        tap(2);
        // Fast forward from history reaches live, and the test waits for the player to be ready
        // again.
        assertTrue(AppRunner.runUntil(() -> manager.getCurrentPlayerState() == PlayerState.PLAYING_LIVE && manager.playerIsReady(), 5000));
        listen(30);
        // Pausing before stopping keeps the final stretch out of the listening time.
        tap(1);
        tap(3);
        assertEquals(PlayerState.NONE, manager.getCurrentPlayerState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // One session: 60 s, then 30 s after the jump to live; the time paused before the stop is not listening.
        List<String> sessions = Radio.analytics().stream().filter(event -> event.startsWith("RadioSession ")).collect(Collectors.toList());
        assertEquals(sessions.toString(), 1, sessions.size());
        // The regex keeps only the number after "duration=".
        String duration = sessions.get(0).replaceAll(".*duration=([0-9.]+).*", "$1");
        // 1.5 is 90 s given in minutes (60 + 30); the tolerance of 0.02 minutes is about 1.2 s.
        assertEquals(1.5, Double.parseDouble(duration), 0.02);
    }

    @Test
    public void aClipPlayingWithNoCurrentSegmentShowsItsNotificationAndKeepsPlaying() throws Exception {
        StandInServerProcess.ensureRunning();
        PlayerManager manager = PlayerManager.getInstance(false);
        Clip clip = new Clip();
        clip.setTitle("Game Night: Stars clinch");
        clip.setUrlString("http://localhost:8080/radio/clips/game-night-stars-clinch.mp3");
        // A single clip, started at index 0.
        manager.setUpClipStream(List.of(clip), 0);
        manager.toggleRadioPlayback(true);
        // No segment is current, so the segment cannot provide the notification's title.
        assertNull(ScheduleHelper.getCurrentSegment());

        // The service gets an empty intent rather than one sent by the app.
        service = Robolectric.buildService(LockScreenPlayerService.class, new Intent()).create().startCommand(0, 1);
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Game Night: Stars clinch", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(manager.isPlaying());
    }
}
