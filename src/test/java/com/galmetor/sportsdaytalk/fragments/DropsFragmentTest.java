/*
 * Tests the radio drops list: its rows, playing and stopping a drop, the share button that appears
 * while one plays, and the error kept on screen when the fetch fails. Playback state is read from
 * the MediaPlayer shadow behind DropPlayer's singleton, reached by reflection on its private
 * field.
 */
package com.galmetor.sportsdaytalk.fragments;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.player.DropPlayer;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropsFragmentTest {
    /**
     * URL of the first drop, used both to register its media info and to check the shared text.
     */
    private static final String BOOM = "http://localhost:8080/radio/drops/boom.mp3";

    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    @Test
    public void dropsAreListedATapPlaysOneWithItsShareAndASecondTapStopsIt() throws Exception {
        Activity main = Radio.openTicketTab();
        // What the stand-in MediaPlayer knows of the file: two seconds of audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main.getApplicationContext(), Uri.parse(BOOM)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The media info is registered before any tap so the shadow player can prepare this data
        // source; false opens the drops list rather than clips.
        RecyclerView drops = Radio.openList(main, false);

        // The stand-in drops (stubs/server/data/drops.tsv).
        List<List<String>> expected = List.of(List.of("Boom", "Host • 2 seconds"), List.of("Air Horn", "Producer • 2 seconds"),
                List.of("Touchdown Call", "Play-by-play • 3 seconds"), List.of("That's a Wrap", "Host • 2 seconds"));
        // One item more than the four drops, so drop i is at position i + 1.
        assertEquals(1 + expected.size(), drops.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), Radio.texts(Radio.row(drops, i + 1)));
        }

        View boom = Radio.row(drops, 1);
        View share = boom.findViewById(R.id.drops_share_button);
        // The share button keeps its space but stays hidden until the drop plays.
        assertEquals(View.INVISIBLE, share.getVisibility());
        boom.performClick();
        // Gives the player 200 ms of looper time before the button state is checked.
        AppRunner.runUntil(() -> false, 200);
        assertEquals("Stop", boom.findViewById(R.id.drops_play_stop_button).getContentDescription());
        assertEquals(View.VISIBLE, share.getVisibility());
        // Reads the singleton's private field by reflection to get its MediaPlayer, then the
        // Robolectric shadow that tracks the player's state.
        Field mediaPlayer = DropPlayer.class.getDeclaredField("mediaPlayer");
        mediaPlayer.setAccessible(true);
        ShadowMediaPlayer player = Shadow.extract(mediaPlayer.get(DropPlayer.getInstance()));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        share.performClick();
        // The shared text is the drop's title, a space, then its file URL.
        assertEquals("Boom " + BOOM, Radio.sharedText(main));
        assertTrue(Radio.analytics().contains("TicketTab_Drops_ShareDrop {title=Boom}"));

        // A second tap on the playing row stops it: the button description turns back to Play and
        // the player ends in STOPPED.
        boom.performClick();
        assertEquals("Play", boom.findViewById(R.id.drops_play_stop_button).getContentDescription());
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
    }

    @Test
    public void aFailedFetchWithNoDropsStoredKeepsItsErrorUp() throws Exception {
        Activity main = Radio.openTicketTab();
        View screen = Radio.openListWithServerStopped(main, false);
        assertTrue(AppRunner.runUntil(() -> Radio.texts(screen).contains("Could not load drops."), 10000));
        // Well past a short snackbar's time.
        AppRunner.runUntil(() -> false, 5000);
        assertTrue(Radio.texts(screen).contains("Could not load drops."));
    }
}
