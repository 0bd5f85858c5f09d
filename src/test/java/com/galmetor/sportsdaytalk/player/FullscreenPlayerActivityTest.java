package com.galmetor.sportsdaytalk.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.PlayerManager.PlayerState;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayerActivityTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    /**
     * Polls until the state label equals label, with 10000 as runUntil's limit, and returns false
     * if it never does.
     */
    private static boolean labelBecomes(Activity player, String label) throws InterruptedException {
        return AppRunner.runUntil(() -> label.equals(Radio.text(player, R.id.playerStateTextView)), 10000);
    }

    @Test
    public void listenLivePlaysTheStreamAndTheControlsActOnThePlayer() throws Exception {
        Activity player = Radio.listenLive(Radio.openTicketTab());
        assertEquals(FullscreenPlayerActivity.class, player.getClass());
        // The title and info lines are taken from the schedule's current segment.
        TicketSegment segment = ScheduleHelper.getCurrentSegment();
        assertEquals(segment.getSegmentName(), Radio.text(player, R.id.titleTextView));
        assertEquals("The Ticket • " + segment.getSegmentLocalTime(), Radio.text(player, R.id.infoTextView));

        // Records every label the state view shows, so the order of the transitions can be checked
        // and not only the last one.
        List<String> labels = new ArrayList<>();
        ((TextView) player.findViewById(R.id.playerStateTextView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                labels.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        player.findViewById(R.id.playButton).performClick();
        assertTrue(labelBecomes(player, "Listening live"));
        // Slices from the first "Buffering…" so earlier labels are ignored; after it there must be
        // exactly those two.
        assertEquals(List.of("Buffering…", "Listening live"), labels.subList(labels.indexOf("Buffering…"), labels.size()));
        PlayerManager manager = PlayerManager.getInstance();
        assertEquals(PlayerState.PLAYING_LIVE, manager.getCurrentPlayerState());

        player.findViewById(R.id.skipBackward15Button).performClick();
        // Idling the main looper runs the work the click posted before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 15 s behind live (the clock may have moved a few ms since the tap)
        assertTrue(Radio.text(player, R.id.playerStateTextView).matches("-0:1[45] MIN"));
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        player.findViewById(R.id.skipForward15Button).performClick();
        assertTrue(labelBecomes(player, "Listening live"));

        // Dragging the scrubber to its middle seeks to the middle of the stream's window.
        SeekBar scrubber = player.findViewById(R.id.radio_scrubber);
        // The x of the track's middle is the left padding plus half the width between the
        // paddings; for example, width 300 with paddings of 20 gives 20 + 260 / 2 = 150.
        float middle = scrubber.getPaddingLeft() + (scrubber.getWidth() - scrubber.getPaddingLeft() - scrubber.getPaddingRight()) / 2f;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 0, then move and up at the middle, all at y 5 and with the same event
            // time, so the bar ends at its middle.
            scrubber.dispatchTouchEvent(MotionEvent.obtain(time, time, action, action == MotionEvent.ACTION_DOWN ? 0 : middle, 5, 0));
        }
        assertEquals(50, scrubber.getProgress());
        assertEquals(PlayerState.PLAYING_HISTORY, manager.getCurrentPlayerState());
        // 12000 ms, within 500, is half of the 24000 ms window PlayerManagerTest expects from this
        // stream.
        assertEquals(12000, manager.getPlayerTime(), 500);

        // The forward button returns to live from the history position.
        player.findViewById(R.id.forwardButton).performClick();
        assertTrue(labelBecomes(player, "Listening live"));
        player.findViewById(R.id.playButton).performClick();
        // While playing, the play button pauses, and its description changes to "Play".
        assertEquals(PlayerState.PAUSED, manager.getCurrentPlayerState());
        assertEquals("Play", player.findViewById(R.id.playButton).getContentDescription());
    }

    @Test
    public void anUnreachableStreamShowsTheNetworkErrorAndRefreshPlaysOnceItIsBack() throws Exception {
        Activity player = Radio.listenLive(Radio.openTicketTab());
        // The server is stopped after the activity opens but before play, so only the stream
        // request fails.
        StandInServerProcess.stop();
        player.findViewById(R.id.playButton).performClick();
        assertTrue(labelBecomes(player, "Network error"));
        assertEquals(PlayerState.NETWORK_ERROR, PlayerManager.getInstance().getCurrentPlayerState());
        assertEquals("Could not reach the stream. Tap refresh to try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.refresh_button).getVisibility());

        // The server is back before refresh is tapped, so the retry can reach the stream.
        StandInServerProcess.ensureRunning();
        player.findViewById(R.id.refresh_button).performClick();
        assertTrue(labelBecomes(player, "Listening live"));
        // The whole refresh layout is hidden again, not only the refresh button that was shown.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.refresh_layout).getVisibility());
        assertEquals(PlayerState.PLAYING_LIVE, PlayerManager.getInstance().getCurrentPlayerState());
    }

    @Test
    public void theShareSendsTheCurrentSegmentOrTheClipTitle() throws Exception {
        // main is kept because the clip list is opened from it later.
        Activity main = Radio.openTicketTab();
        Activity live = Radio.listenLive(main);
        live.findViewById(R.id.fullscreen_player_share_button).performClick();
        assertEquals("Listening to " + ScheduleHelper.getCurrentSegment().getSegmentName() + " on The Ticket", Radio.sharedText(live));

        // Row 1 of the list from openList(main, true) starts an activity when clicked; that intent
        // is taken from main's shadow and started.
        Radio.row(Radio.openList(main, true), 1).performClick();
        Activity clip = AppRunner.start(shadowOf(main).getNextStartedActivity());
        clip.findViewById(R.id.fullscreen_player_share_button).performClick();
        // For a clip, the share text names the clip's title instead of a segment.
        assertEquals("Listening to Morning Drive: Draft board debate on The Ticket", Radio.sharedText(clip));
    }
}
