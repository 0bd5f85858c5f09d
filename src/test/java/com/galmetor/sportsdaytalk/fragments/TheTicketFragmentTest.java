/*
 * Robolectric tests for The Ticket radio tab. They check the day's show rows against the schedule
 * the tests read from, the header art, the error snackbar and its Retry after a failed fetch, the
 * rows after the view is recreated, and a tab whose schedule is empty. Radio.openTicketTab and its
 * helpers do the navigation and row reading, and the shared Radio.Reset rule runs around each
 * test.
 */
package com.galmetor.sportsdaytalk.fragments;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;
import com.roughike.bottombar.BottomBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TheTicketFragmentTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    @Test
    public void theTicketTabShowsTheCurrentArtTodaysSegmentsAndTheClipsAndDropsButtons() throws Exception {
        Activity main = Radio.openTicketTab();
        RecyclerView schedule = main.findViewById(R.id.ticket_feed_recycler_view);

        // The stand-in schedule (stubs/server/data/schedule.tsv), in America/Chicago time.
        boolean weekend = LocalDate.now().getDayOfWeek().compareTo(DayOfWeek.SATURDAY) >= 0;
        List<String> names = weekend
                ? List.of("Weekend Overnight", "Weekend Warm-Up", "Weekend Scoreboard", "Game Night")
                : List.of("Overnight Replay", "The Morning Drive", "Midday Huddle", "The Afternoon Rush", "Game Night");
        // Two rows come before the shows and two after them (Clips and Drops). On a weekday that
        // is 2 + 5 + 2 = 9 rows.
        assertEquals(2 + names.size() + 2, schedule.getAdapter().getItemCount());
        for (int i = 0; i < names.size(); i++) {
            // Each show row's texts are its start time followed by its name, so index 1 is the
            // name.
            assertEquals(names.get(i), Radio.texts(Radio.row(schedule, 2 + i)).get(1));
        }
        // The second show starts at 8:00 at weekends and 6:00 on weekdays, Chicago time. It is
        // shifted to the device zone and formatted like the row. With the device in Chicago on a
        // weekday this gives "6:00 AM".
        String secondStart = ZonedDateTime.of(LocalDate.now(), LocalTime.of(weekend ? 8 : 6, 0), ZoneId.of("America/Chicago"))
                .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));
        assertEquals(List.of(secondStart, names.get(1)), Radio.texts(Radio.row(schedule, 3)));
        assertEquals(List.of("Clips", "Recent segments on demand"), Radio.texts(Radio.row(schedule, names.size() + 2)));
        assertEquals(List.of("Drops", "Sound bites from the shows"), Radio.texts(Radio.row(schedule, names.size() + 3)));

        View header = Radio.row(schedule, 0);
        assertEquals("Listen Live", ((TextView) header.findViewById(R.id.listen_live_button)).getText().toString());
        TicketSegment current = ScheduleHelper.getCurrentSegment();
        ImageView art = header.findViewById(R.id.ticket_image_view);
        // The art counts as loaded only when the view holds a bitmap 640 pixels wide, and the loop
        // waits up to 5 s for it.
        boolean artLoaded = AppRunner.runUntil(() -> art.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == 640, 5000);
        // The art must load exactly when the current segment has an image URL. The URL is the
        // failure message.
        assertEquals(current.getImageURLString(), current.hasImageURL(), artLoaded);
    }

    @Test
    public void aFailedScheduleFetchShowsTheErrorAndItsRetryLoadsTheSchedule() throws Exception {
        StandInServerProcess.ensureRunning();
        // Ensuring the server is running before stopping it leaves it down however the previous
        // test ended.
        StandInServerProcess.stop();
        Activity main = AppRunner.startFromLauncher();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(2).performClick();
        // Waits 500 ms so that the tab has opened before the failing fetch is started.
        AppRunner.runUntil(() -> false, 500);

        // The next schedule fetch (the periodic one) fails.
        APIManager.loadRadioScheduleNow();
        View root = main.getWindow().getDecorView();
        assertTrue(AppRunner.runUntil(() -> AppRunner.textsOnScreen(root).contains("Could not load the show schedule."), 10000));
        assertTrue(AppRunner.textsOnScreen(root).contains("Retry"));

        // The server is back up before Retry is tapped, so the retried fetch can succeed.
        StandInServerProcess.ensureRunning();
        // The snackbar's action view comes from the Material library's resources, not the app's.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The Listen Live button only exists once the schedule rows are shown, so its appearance
        // marks a successful reload.
        assertTrue(AppRunner.runUntil(() -> main.findViewById(R.id.listen_live_button) != null, 10000));
        assertFalse(AppRunner.textsOnScreen(root).contains("Could not load the show schedule."));
    }

    @Test
    public void aRecreatedViewShowsTheScheduleAgain() throws Exception {
        Activity main = Radio.openTicketTab();
        // Row count before the view is torn down, to compare with the count after.
        int rows = ((RecyclerView) main.findViewById(R.id.ticket_feed_recycler_view)).getAdapter().getItemCount();
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment ticket = fragments.findFragmentById(R.id.fragment_container);
        fragments.beginTransaction().detach(ticket).commitNow();
        // Detach and attach with commitNow destroy and recreate the fragment's view while keeping
        // the same fragment, so the schedule must be bound again to the new view.
        fragments.beginTransaction().attach(ticket).commitNow();
        AppRunner.runUntil(() -> false, 300);

        RecyclerView schedule = main.findViewById(R.id.ticket_feed_recycler_view);
        assertEquals(rows, schedule.getAdapter().getItemCount());
        assertEquals("Listen Live", Radio.text(main, R.id.listen_live_button));
    }

    @Test
    public void backOnTheTabWhenTheScheduleHasNoShowForTodayOrYesterdayItShowsOnlyListenLive() throws Exception {
        Activity main = Radio.openTicketTab();
        // The activity is stopped before the empty Schedule is written, so the restart and start
        // below must read the schedule again on return.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new Schedule());
        realm.commitTransaction();
        realm.close();

        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        AppRunner.runUntil(() -> false, 300);
        // With no show for today or yesterday, only the header row with Listen Live is left.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.ticket_feed_recycler_view)).getAdapter().getItemCount());
        assertEquals("Listen Live", Radio.text(main, R.id.listen_live_button));
    }
}
