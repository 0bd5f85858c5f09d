/*
 * A Robolectric test of the miniplayer in the home screen. It stays invisible until the live
 * stream plays, then shows the current segment's name and local time. Its button toggles
 * PlayerManager between paused and playing and logs analytics events, and tapping it opens
 * FullscreenPlayerActivity. Removing its fragment must take it out of PlayerManager's listener
 * list.
 */
package com.galmetor.sportsdaytalk.fragments.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniplayerFragmentTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    @Test
    public void theMiniplayerAppearsWithTheStreamPlaysAndPausesAndOpensTheFullscreenPlayer() throws Exception {
        Activity main = Radio.openTicketTab();
        View miniplayer = main.findViewById(R.id.miniplayer_fragment);
        // The miniplayer is hidden but still laid out before anything plays.
        assertEquals(View.INVISIBLE, miniplayer.getVisibility());
        // listenLive opens the fullscreen player from the tab, and play starts the stream there.
        Radio.play(Radio.listenLive(main));

        assertTrue(AppRunner.runUntil(() -> miniplayer.getVisibility() == View.VISIBLE, 5000));
        TicketSegment segment = ScheduleHelper.getCurrentSegment();
        assertEquals(segment.getSegmentName(), Radio.text(main, R.id.miniplayer_title_text));
        // The info line joins the station name and the segment's start time in the device zone.
        assertEquals("The Ticket • " + segment.getSegmentLocalTime(), Radio.text(main, R.id.miniplayer_info_text));

        View button = main.findViewById(R.id.miniplayer_play_button);
        // The description names the action a tap would take, so it reads "Pause" while the stream
        // plays.
        assertEquals("Pause", button.getContentDescription());
        button.performClick();
        assertTrue(PlayerManager.getInstance().isPaused());
        assertEquals("Play", button.getContentDescription());
        button.performClick();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("Pause", button.getContentDescription());
        List<String> events = Radio.analytics();
        // Only the last two events are compared, because opening and playing log earlier ones. The
        // play event carries the segment name as its title.
        assertEquals(List.of("MiniPlayer_Pause {}", "MiniPlayer_Play_Show {title=" + segment.getSegmentName() + "}"),
                events.subList(events.size() - 2, events.size()));

        miniplayer.performClick();
        assertEquals(FullscreenPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A destroyed miniplayer no longer listens to the player.
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.miniplayer_fragment);
        // commitNow removes the fragment at once, so its teardown has run before the listener list
        // is read.
        fragments.beginTransaction().remove(fragment).commitNow();
        // The list is private, so reflection reads it from the PlayerManager singleton.
        Field listeners = PlayerManager.class.getDeclaredField("statusChangedListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(PlayerManager.getInstance())).contains(fragment));
    }
}
