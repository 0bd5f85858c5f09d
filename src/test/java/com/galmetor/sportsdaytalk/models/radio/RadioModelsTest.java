/*
 * Robolectric tests of the radio models. Each sets the JVM's default time zone or locale to a
 * fixed value and checks a derived text or number against worked values. The @After method puts
 * back the zone and locale captured when the test instance was made.
 */
package com.galmetor.sportsdaytalk.models.radio;

import static org.junit.Assert.*;

import com.galmetor.sportsdaytalk.player.ScheduleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Clip's duration and date, TicketSegment's local time, Show's current segment. */
@RunWith(RobolectricTestRunner.class)
public class RadioModelsTest {
    /**
     * TimeZone and Locale defaults are global to the JVM, so they are captured here and restored
     * after each test.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
        Locale.setDefault(deviceLocale);
    }

    /**
     * Builds a segment with only its Chicago start time set, written as hour:minute on a 24-hour
     * clock.
     */
    private static TicketSegment segment(String chicagoTime) {
        TicketSegment segment = new TicketSegment();
        segment.timeString = chicagoTime;
        return segment;
    }

    /**
     * Sets the device zone first, because getSegmentLocalTime converts to whichever zone is the
     * default when it is called.
     */
    private static String localTime(String deviceZone, String chicagoTime) {
        TimeZone.setDefault(TimeZone.getTimeZone(deviceZone));
        return segment(chicagoTime).getSegmentLocalTime();
    }

    @Test
    public void aSegmentsLocalTimeIsItsChicagoTimeInTheDeviceZoneOnATwelveHourClock() {
        assertEquals("9:05 AM", localTime("America/Chicago", "9:05"));
        assertEquals("12:30 PM", localTime("America/Chicago", "12:30"));
        assertEquals("3:30 PM", localTime("America/Chicago", "15:30"));
        // New York is an hour ahead, Los Angeles two behind: the hour wraps around the day.
        assertEquals("8:00 PM", localTime("America/New_York", "19:00"));
        // 23:15 in Chicago is 00:15 the next day in New York, shown as 12:15 AM.
        assertEquals("12:15 AM", localTime("America/New_York", "23:15"));
        // 0:30 in Chicago is 22:30 the day before in Los Angeles, shown as 10:30 PM.
        assertEquals("10:30 PM", localTime("America/Los_Angeles", "0:30"));
    }

    @Test
    public void theCurrentSegmentIsTheLastStartedInTheDeviceZoneAlsoWhereTheShiftedHourLeavesTheDay() {
        // The hour is read in Chicago, so the first segment has always started this hour there.
        int chicagoHour = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago")).get(Calendar.HOUR_OF_DAY);
        // Kiritimati is 19 or 20 hours ahead of Chicago, Pago Pago 5 or 6 behind: this Chicago hour, shifted, leaves 0-23.
        TimeZone.setDefault(TimeZone.getTimeZone(chicagoHour >= 5 ? "Pacific/Kiritimati" : "Pacific/Pago_Pago"));
        Show show = new Show();
        show.addTicketSegment(segment(chicagoHour + ":00"));
        show.addTicketSegment(segment(Math.floorMod(ScheduleHelper.getTimeZoneDifferential(), 24) + ":00"));
        // The first segment must be chosen even though its hour, shifted into the device zone,
        // falls outside 0 to 23.
        assertSame(show.getTicketSegmentAtIndex(0), show.getCurrentSegmentForShow());
    }

    private static int minutes(String duration) {
        Clip clip = new Clip();
        // Setting a long duration first makes each result depend on the new string alone, not on a
        // value left over from before.
        clip.setDurationString("9:99:99");
        clip.setDurationString(duration);
        return clip.getDurationInMinutes();
    }

    @Test
    public void aClipsDurationIsReadFromHoursMinutesAndSecondsAndShownInWholeMinutes() {
        // 1:02:03 is 3723 seconds, which is 62 whole minutes. 12:59 is 779 seconds, which is 12
        // minutes.
        assertEquals(62, minutes("1:02:03"));
        assertEquals(12, minutes("12:59"));
        // A single part is read as seconds: 119 gives 1 minute and 59 gives 0.
        assertEquals(1, minutes("119"));
        assertEquals(0, minutes("59"));
        // A part that is no number ends the reading: only the seconds before it count.
        assertEquals(0, minutes("1:xx:03"));
        assertEquals(0, minutes(""));
    }

    @Test
    public void aClipsDateIsShownInTheDeviceZoneAndAnUnreadableOneIsBlank() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Clip clip = new Clip();
        clip.setPublicationDateString("Fri, 14 Mar 2025 08:40:00 -0500");
        // 08:40 at -0500 is 13:40 UTC, so with the device in UTC the text shows 01:40 PM.
        assertEquals("Mar 14, 01:40 PM", clip.getPublicationDateFormatted());
        assertEquals(1741959600000L, clip.getPublicationDate().getTime());
        // The feed's English names are read whatever the device's language.
        Locale.setDefault(Locale.GERMANY);
        // Only the month name follows the device locale here, while the instant read stays the
        // same.
        assertEquals("März 14, 01:40 PM", clip.getPublicationDateFormatted());
        assertEquals(1741959600000L, clip.getPublicationDate().getTime());

        // A null, the literal text "null" and a date without weekday or zone all count as
        // unreadable.
        for (String unreadable : new String[]{null, "null", "2025-03-14 08:40"}) {
            clip.setPublicationDateString(unreadable);
            assertEquals("", clip.getPublicationDateFormatted());
            assertNull(clip.getPublicationDate());
        }
    }
}
