/*
 * Holds one day's programme as an ordered list of segments, each with a server-side "HH:mm" start
 * time. getCurrentSegmentForShow shifts each start into local time with ScheduleHelper's
 * differential and picks the segment that started most recently. equals compares the day name and
 * the segments in order.
 */
package com.galmetor.sportsdaytalk.models.radio;

import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.welvotec.library.logging.Log;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds a list of TicketSegment objects, each containing the time & description of a segment of
 * a show
 *
 */
public class Show extends RealmObject {

    /**
     * Either an English weekday name or a "yyyy-MM-dd" date, depending on which Schedule list
     * holds the show.
     */
    public String dayName;
    private RealmList<TicketSegment> segments;

    public Show() {
        this.segments = new RealmList<TicketSegment>();
    }

    public void addTicketSegment(TicketSegment segment) {
        segments.add(segment);
    }

    public int getNumberOfSegments() {
        return segments.size();
    }

    public TicketSegment getTicketSegmentAtIndex(int index) {
        // An index at or past the end gives null instead of throwing.
        if (index < segments.size()) {
            return segments.get(index);
        }
        return null;
    }

    public TicketSegment getCurrentSegmentForShow() {
        // Only the time of day is compared
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String dateString = sdf.format(new Date());
        Date todayDate;
        try {
            // Formatting now and parsing it back with "HH:mm" puts the time on one fixed day, so
            // it compares directly with segment times parsed the same way.
            todayDate = sdf.parse(dateString);
        } catch (ParseException pe) {
            Log.e("Error parsing time: " + dateString + " " + pe.getMessage());
            return null;
        }

        TicketSegment previousClosestSegment = null;
        long previousClosestDifference = 0;

        for (TicketSegment segment : segments) {
            // The time string must have an "HH:mm" shape, and both parts are read as integers.
            int segmentHour = Integer.parseInt(segment.timeString.split(":")[0]);
            int segmentMinutes = Integer.parseInt(segment.timeString.split(":")[1]);

            // convert from server time into the user's local time, wrapped into 0-23 so it stays
            // on the same day as now
            segmentHour = Math.floorMod(segmentHour - ScheduleHelper.getTimeZoneDifferential(), 24);

            // For example "19:00" with a differential of 6 becomes 13:00, and "02:00" with 6 wraps
            // to 20:00 instead of a negative hour.
            Date showDate;
            try {
                 showDate = sdf.parse(String.valueOf(segmentHour) + ":" + String.valueOf(segmentMinutes));
            } catch (ParseException pe) {
                Log.e("Error parsing ticket segment time: " + segment.timeString + " " + pe.getMessage());
                continue;
            }

            // Only segments starting at or before now qualify, and of those the smallest gap wins,
            // so with now at 14:10 and starts 09:00, 13:30 and 15:00, 13:30 is chosen. A tie keeps
            // the earlier segment in the list, and null comes back when no segment has started
            // yet.
            if (showDate.before(todayDate) || showDate.equals(todayDate)) {
                if (previousClosestSegment == null) {
                    previousClosestSegment = segment;
                    previousClosestDifference = Math.abs(todayDate.getTime() - showDate.getTime());
                } else {
                    long diff = todayDate.getTime() - showDate.getTime();
                    if (Math.abs(diff) < previousClosestDifference) {
                        previousClosestDifference = Math.abs(diff);
                        previousClosestSegment = segment;
                    }
                }
            }
        }

        return previousClosestSegment;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Show))
            return false;

        Show ticketList = (Show) o;
        if (!dayName.equalsIgnoreCase(ticketList.dayName)) {
            return false;
        }
        // Segments must match one for one in the same order, using content comparison rather than
        // object identity.
        if (segments.size() != ticketList.getNumberOfSegments()) {
            return false;
        }
        for (int i = 0;  i < segments.size(); i++) {
            if (!(segments.get(i)).hasSameContentAs(ticketList.getTicketSegmentAtIndex(i))) {
                return false;
            }
        }

        return true;
    }
}
