/*
 * Checks which radio segment ScheduleHelper reports as current. Each case writes a Schedule to the
 * default Realm and then asks the helper. The schedule holds a daily show for yesterday plus an
 * optional daily show for today and an optional exception for today's date. Segment times are
 * built from the clock at run time, so one segment has just started and another starts an hour
 * later. The test sets the JVM default time zone, and tearDown puts back the zone saved when the
 * instance was created.
 */
package com.galmetor.sportsdaytalk.player;

import static org.junit.Assert.*;

import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.models.radio.Show;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleHelperTest {
    /**
     * Captured before the test changes the default zone; without restoring it, later tests in the
     * same JVM would run in the schedule's zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    /** A show of segments given as name, time, name, time... */
    private static Show show(String day, String... segments) {
        Show show = new Show();
        show.dayName = day;
        // Segments come in name/time pairs, so an odd count makes segments[i + 1] throw.
        for (int i = 0; i < segments.length; i += 2) {
            TicketSegment segment = new TicketSegment();
            segment.segmentName = segments[i];
            segment.timeString = segments[i + 1];
            show.addTicketSegment(segment);
        }
        return show;
    }

    /**
     * Every call adds yesterday's show with segments at 0:00 and 23:59, so a fallback to yesterday
     * has a known answer, "Yesterday last". The result is the current segment's name, or null when
     * there is none.
     */
    private static String store(Show today, Show exception) {
        Schedule schedule = new Schedule();
        schedule.addDaily(show(day(-1, "EEEE"), "Yesterday early", "0:00", "Yesterday last", "23:59"));
        if (today != null) {
            schedule.addDaily(today);
        }
        if (exception != null) {
            schedule.addException(exception);
        }
        // The write must be committed before the Realm is closed, so that getCurrentSegment reads
        // the new schedule.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(schedule);
        realm.commitTransaction();
        realm.close();
        TicketSegment current = ScheduleHelper.getCurrentSegment();
        return current == null ? null : current.getSegmentName();
    }

    /**
     * Shifts today by daysFromToday and formats it in US English, so "EEEE" gives an English
     * weekday name and "yyyy-MM-dd" gives a date string.
     */
    private static String day(int daysFromToday, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    @Test
    public void theCurrentSegmentIsTodaysLatestStartedOneAnExceptionFirstOrElseYesterdaysLast() {
        // The device in the schedule's own zone, so segment times need no shift.
        TimeZone.setDefault(ScheduleHelper.getDallasTimeZone());
        // An empty Realm has no schedule, so there is no current segment.
        assertNull(ScheduleHelper.getCurrentSegment());

        Calendar now = Calendar.getInstance();
        // The hour is not zero-padded: at 9:05 this is "9:05", and "Not yet" becomes "10:05".
        String started = now.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", now.get(Calendar.MINUTE));
        // An hour on; late in the day that is past 24:00, which counts as tomorrow.
        String notYet = (now.get(Calendar.HOUR_OF_DAY) + 1) + ":" + String.format("%02d", now.get(Calendar.MINUTE));
        // "Early" (0:00) and "Started" (now) have both begun and are listed out of order, so
        // "Started" wins only as the later start time.
        Show today = show(day(0, "EEEE").toLowerCase(), "Started", started, "Early", "0:00", "Not yet", notYet);
        assertEquals("Started", store(today, null));
        // A started segment in today's exception is chosen ahead of today's daily segments.
        assertEquals("Special", store(today, show(day(0, "yyyy-MM-dd"), "Special", "0:00")));
        // An exception whose only segment has not started yet overrides today's daily show, and
        // the result falls back to yesterday's last segment.
        assertEquals("Yesterday last", store(today, show(day(0, "yyyy-MM-dd"), "Special, not yet", notYet)));
        // No show today: no segment, not even yesterday's.
        assertNull(store(null, null));
    }
}
