package com.galmetor.sportsdaytalk.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.player.PlayerManager.PlayerState;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Instrumenting the player package makes PlayerManager's pause and session times follow the test's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galmetor.sportsdaytalk.player")
public class PlayerManagerTest {
    private PlayerManager manager;

    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    @Before
    public void setUp() throws Exception {
        // The server must be up before any test loads the stream.
        StandInServerProcess.ensureRunning();
        manager = PlayerManager.getInstance(false);
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Only used when the toggle starts playback; it then waits, with 5000 as the limit, for the
     * player to be ready.
     */
    private void toggleAndLoad() throws InterruptedException {
        manager.toggleRadioPlayback(true);
        AppRunner.runUntil(manager::playerIsReady, 5000);
    }

    @Test
    public void afterAPauseItResumesBehindLiveWhileThatPointIsInTheWindowAndElseReloadsLive() throws Exception {
        toggleAndLoad();
        assertEquals(PlayerState.PLAYING_LIVE, manager.getCurrentPlayerState());
        // Live playback sits at the end of the 24000 ms window.
        assertEquals(24000, manager.getPlayerDuration());
        advance(10);
        manager.toggleRadioPlayback(true);
        // Paused after 10 s of playback; the position at that moment is where playback should
        // resume.
        long pausedAt = manager.getPlayerTime();
        // After 20 s the paused point is 20 s behind live, still inside the 24 s window, so
        // playback resumes there as history.
        advance(20);
        toggleAndLoad();
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        assertEquals(pausedAt, manager.getPlayerTime(), 200);

        manager.toggleRadioPlayback(true);
        // After 60 s the paused point has left the window, so live is reloaded at the window's
        // end, 24000 within 500.
        advance(60);
        toggleAndLoad();
        assertEquals(PlayerState.PLAYING_LIVE, manager.getCurrentPlayerState());
        assertEquals(24000, manager.getPlayerTime(), 500);
    }

    @Test
    public void skippingBackOrScrubbingWhilePausedStaysPausedAndTheNextToggleResumesThere() throws Exception {
        toggleAndLoad();
        manager.toggleRadioPlayback(true);
        // Skip and then scrub; the scrub to 50 decides the position, 50% of 24000 = 12000.
        manager.skipBackward15();
        manager.scrubToPosition(50);
        // Neither skipping nor scrubbing starts playback.
        assertEquals(PlayerState.PAUSED, manager.getCurrentPlayerState());
        toggleAndLoad();
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        assertEquals(12000, manager.getPlayerTime(), 200);
    }

    @Test
    public void aClipPausedLongerThanItHadPlayedResumesWhereItPausedAndAfterTheLastClipThereIsNoMetadata() throws Exception {
        Clip clip = new Clip();
        clip.setUrlString("http://localhost:8080/radio/clips/game-night-stars-clinch.mp3");
        manager.setUpClipStream(List.of(clip), 0);
        toggleAndLoad();
        advance(40);
        manager.toggleRadioPlayback(true);
        // Paused for 60 s, longer than the 40 s it played, yet the clip resumes at 40000 and is
        // not reloaded.
        advance(60);
        toggleAndLoad();
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        assertEquals(40000, manager.getPlayerTime(), 200);

        // The 63 s clip ends, and it was the last.
        advance(30);
        assertNull(manager.getCurrentClip());
        assertNull(manager.getMetadata());
    }

    @Test
    public void skippingForwardStaysBehindLiveInsideTheWindowAndPastItsEndGoesLive() throws Exception {
        toggleAndLoad();
        // 10% of 24000 is 2400, and one skip forward gives 17400, still inside the window.
        manager.scrubToPosition(10);
        manager.skipForward15();
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        assertEquals(2400 + 15000, manager.getPlayerTime(), 200);
        // 17400 + 15000 = 32400 is past 24000, so playback goes live.
        manager.skipForward15();
        assertTrue(AppRunner.runUntil(() -> manager.getCurrentPlayerState() == PlayerState.PLAYING_LIVE && manager.playerIsReady(), 5000));
        assertEquals(24000, manager.getPlayerTime(), 500);
    }

    @Test
    public void radioSessionsUnder30SecondsAreDroppedAndAPauseOverAnHourEndsOne() throws Exception {
        toggleAndLoad();
        advance(20);
        manager.toggleRadioPlayback(true);
        toggleAndLoad();
        advance(40);
        manager.toggleRadioPlayback(true);
        advance(3601);
        toggleAndLoad();
        advance(10);
        manager.stop(false);

        List<String> sessions = Radio.analytics().stream().filter(event -> event.startsWith("RadioSession "))
                .map(event -> event.replaceAll(", start=.*", "")).collect(Collectors.toList());
        // 0.67 is 40 s in minutes; the 20 s and the final 10 s stretches appear in no entry, and
        // the 3601 s pause, over an hour, adds nothing.
        assertEquals(List.of("RadioSession {duration=0.67"), sessions);
    }

    @Test
    public void unpluggingAWiredHeadsetPausesThePlayer() throws Exception {
        Activity main = Radio.openTicketTab();
        Radio.play(Radio.listenLive(main));
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Both a Bluetooth output and a wired headset are connected before either is removed.
        AudioDeviceInfo bluetooth = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        shadowOf(audio).addOutputDevice(bluetooth, true);
        shadowOf(audio).addOutputDevice(headset, true);
        // Removing Bluetooth while the headset remains leaves playback running.
        shadowOf(audio).removeOutputDevice(bluetooth, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        // Removing the wired headset pauses the player.
        shadowOf(audio).removeOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PAUSED, PlayerManager.getInstance().getCurrentPlayerState());
    }
}
