/*
 * Static helpers for the radio schedule kept in the default Realm, and for its time zone. Each
 * schedule reader opens its own Realm, takes the first Schedule, copies it out with copyFromRealm
 * and then closes the Realm, so the returned objects stay usable. getCurrentSegment uses the
 * current segment of today's show and falls back to the last segment of yesterday's show. It
 * returns null when there is no schedule, no show today, or no current segment and no show
 * yesterday.
 */
package com.galmetor.sportsdaytalk.player;

import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.models.radio.Show;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;

import io.realm.Realm;

import java.util.TimeZone;

public class ScheduleHelper {

    public static TimeZone getDallasTimeZone(){
        return TimeZone.getTimeZone("America/Chicago");
    }

    public static int getTimeZoneDifferential(){

        TimeZone ticketTimeZone = getDallasTimeZone();
        TimeZone localTimeZone  = TimeZone.getDefault();

        long milliseconds = System.currentTimeMillis();

        int ticketTimeZoneOffset = ticketTimeZone.getOffset( milliseconds );
        int localTimeZoneOffset = localTimeZone.getOffset( milliseconds );

        // Gives hours of the America/Chicago zone minus the device zone at this instant: −5 h
        // there and −7 h here gives 2. Integer division truncates, so a gap of −10.5 h becomes
        // −10.
        return ( ticketTimeZoneOffset - localTimeZoneOffset ) / (3600 * 1000);

    }

    public static Schedule getCurrentSchedule(){

        Realm realm = Realm.getDefaultInstance();

        Schedule currentSchedule = realm.where( Schedule.class ).findFirst();

        if( currentSchedule != null){
            // The copy must be taken before close, because a managed object cannot be read once
            // its Realm is closed.
            currentSchedule = realm.copyFromRealm( currentSchedule );
        }

        realm.close();

        if( currentSchedule == null){
            return null;
        }

        return currentSchedule;

    }

    public static TicketSegment getCurrentSegment()
    {

        Realm realm = Realm.getDefaultInstance();

        Schedule currentSchedule = realm.where( Schedule.class ).findFirst();

        if( currentSchedule == null){
            realm.close();
            return null;
        }

        currentSchedule = realm.copyFromRealm( currentSchedule );

        realm.close();

        Show currentShow = currentSchedule.getShowForToday();

        if( currentShow == null){
            // With no show today there is no fallback to yesterday.
            return null;
        }

        TicketSegment currentSegment = currentShow.getCurrentSegmentForShow();

        if(currentSegment != null)
        {
            return currentSegment;
        }
        else
        {
            // Fall back to the last segment of yesterday's show
            Show lastShow = currentSchedule.getShowForYesterday();

            if(lastShow == null)
            {
                return null;
            }
            else
            {
                int lastIndex = lastShow.getNumberOfSegments() - 1;
                return lastShow.getTicketSegmentAtIndex(lastIndex);
            }

        }

    }

}
