/*
 * Tests the radio clips list: row contents and order, chained playback through PlayerManager,
 * rebuilding the fragment's view, and the error left on screen when the fetch fails. Each test
 * runs under the Radio.Reset rule, opens the ticket tab and the clips list through Radio helpers,
 * and advances the main looper by simulated time to reach the end of a clip.
 */
package com.galmetor.sportsdaytalk.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;

import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClipsFragmentTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    /**
     * Reads the time as local to America/Chicago, converts the same instant into the default zone,
     * and formats it as short month, day, 12-hour time and AM/PM with US names so the device
     * locale does not change the text.
     */
    private static String shown(String chicagoTime) {
        return LocalDateTime.parse(chicagoTime).atZone(ZoneId.of("America/Chicago")).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("MMM d, hh:mm a", Locale.US));
    }

    @Test
    public void clipsAreListedNewestFirstAndATapPlaysOneAfterAnotherToTheEnd() throws Exception {
        Activity main = Radio.openTicketTab();
        // Passing true opens the clips list; the drops test passes false.
        RecyclerView clips = Radio.openList(main, true);

        // The stand-in clips (stubs/server/data/clips.tsv): title, date in America/Chicago, minutes, description.
        String[][] expected = {
                {"Morning Drive: Draft board debate", "2025-03-14T08:40", "1", "The crew ranks the Cowboys' biggest draft needs."},
                {"Midday Huddle: Rangers rotation talk", "2025-03-13T11:15", "0", "Who gets the fifth starter spot?"},
                {"Afternoon Rush: Mavericks overtime thriller", "2025-03-12T16:30", "2", "Breaking down the late rally and the overtime win."},
                {"Game Night: Stars clinch", "2025-03-11T21:05", "1", "Postgame reaction after the Stars lock up a playoff spot."},
                {"Weekend Scoreboard: High school state titles", "2025-03-08T14:20", "0", "Highlights from the state basketball finals."}};
        // One item more than the five clips, so clip i sits at adapter position i + 1.
        assertEquals(1 + expected.length, clips.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            String[] clip = expected[i];
            // Each row reads title, then time joined to the minute count by a bullet, then
            // description; the first row's second text ends in " • 1 min".
            assertEquals(List.of(clip[0], shown(clip[1]) + " • " + clip[2] + " min", clip[3]), Radio.texts(Radio.row(clips, i + 1)));
        }

        // Because of that one-row offset, row 4 is the fourth clip, expected[3].
        Radio.row(clips, 4).performClick();
        assertEquals(FullscreenPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        PlayerManager manager = PlayerManager.getInstance();
        assertTrue(AppRunner.runUntil(manager::playerIsReady, 5000));
        assertEquals(expected[3][0], manager.getCurrentClip().getTitle());
        assertTrue(manager.isPlaying());
        // The fourth clip lasts about 63 seconds, within a 1000 ms margin.
        assertEquals(63000, manager.getPlayerDuration(), 1000);

        // At the end of the 63 s clip the next one plays, and after that last one playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertTrue(AppRunner.runUntil(manager::playerIsReady, 5000));
        assertEquals(expected[4][0], manager.getCurrentClip().getTitle());
        assertTrue(manager.isPlaying());
        // 29 more seconds run past the fifth clip, after which no clip is current and nothing
        // plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(manager.getCurrentClip());
        assertFalse(manager.isPlaying());
    }

    @Test
    public void aRecreatedViewListsTheClipsAgain() throws Exception {
        Activity main = Radio.openTicketTab();
        Radio.openList(main, true);
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment clips = fragments.findFragmentById(R.id.fragment_container);
        // Detach then attach rebuilds the fragment's view while keeping the fragment, so the new
        // list has to be filled again.
        fragments.beginTransaction().detach(clips).commitNow();
        fragments.beginTransaction().attach(clips).commitNow();
        // Six items: the leading row plus the five clips.
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.clips_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedFetchWithNoClipsStoredKeepsItsErrorUp() throws Exception {
        Activity main = Radio.openTicketTab();
        // Opens the clips list while the server is stopped, returning the screen view to read
        // texts from.
        View screen = Radio.openListWithServerStopped(main, true);
        assertTrue(AppRunner.runUntil(() -> Radio.texts(screen).contains("Could not load clips."), 10000));
        // Well past a short snackbar's time.
        AppRunner.runUntil(() -> false, 5000);
        assertTrue(Radio.texts(screen).contains("Could not load clips."));
    }
}
