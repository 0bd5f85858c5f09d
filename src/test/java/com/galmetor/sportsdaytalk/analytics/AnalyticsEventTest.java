/*
 * Checks which analytics events the app writes to the log tag "FirebaseAnalytics" for tab
 * switches, feed scrolling and sharing a radio drop, running under Robolectric. Each test drives
 * the UI or the sharer, then reads the captured log messages in order and compares them as one
 * whole list, so an extra, missing or reordered event fails the test.
 */
package com.galmetor.sportsdaytalk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.radio.Drop;
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer;
import com.galmetor.sportsdaytalk.testing.FeedScreens;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
    @Test
    public void tabEventsReachFirebaseAnalytics() throws Exception {
        Activity main = FeedScreens.startHome();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // Scrolls far enough that more than the first two rows show; the last visible position
        // read next is the value the scroll event must carry.
        feed.scrollBy(0, 1500);
        int lastSeen = ((LinearLayoutManager) feed.getLayoutManager()).findLastVisibleItemPosition();
        assertTrue(lastSeen > 1);
        BottomBar tabs = main.findViewById(R.id.bottomBar);
        // Clicking tab 2 then tab 0 must produce the scroll event with that exact position,
        // followed by one open event per click, in that order.
        tabs.getTabAtPosition(2).performClick();
        tabs.getTabAtPosition(0).performClick();

        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(List.of("logEvent: SportsDayTab_Open {}", "logEvent: SportsDayTab_Scroll {position=" + lastSeen + "}",
                "logEvent: TicketTab_Open {}", "logEvent: TeamsTab_Open {}"), events);
    }

    @Test
    public void sharingADropLogsThePlayerAndTicketTabEvents() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity is enough because only a context is needed to share; the expected list
        // shows that one share logs two events, the player's file share and the drop share, each
        // carrying the drop's title.
        TicketMediaSharer.getInstance().shareDrop(new Drop("http://localhost:8080/radio/drops/a.mp3", "Host", 4, "Air horn", "a.mp3"), screen);
        assertEquals(List.of("logEvent: FullscreenPlayer_Share_File {title=Air horn}", "logEvent: TicketTab_Drops_ShareDrop {title=Air horn}"),
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList()));
    }
}
