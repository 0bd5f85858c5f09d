package com.galmetor.sportsdaytalk.models.radio;

import android.content.Context;
import android.text.TextUtils;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;

import io.realm.RealmObject;

/**
 * Represents a single segment of a 'ticket' (radio schedule for a day)
 *
 */

public class TicketSegment extends RealmObject {
    public String timeString;
    public String segmentName;
    public String imageURLString;

    public String getSegmentName() {
        return segmentName;
    }

    public String getImageURLString() {
        return imageURLString;
    }

    /**
     * Converts server "HH:mm" into local 12-hour text. For example, "15:30" with a differential of
     * 0 gives "3:30 PM". Minutes stay as text, so a leading zero such as "09" is kept. The shifted
     * hour wraps into 0–23, so "19:00" with a differential of −6 gives "1:00 AM", and hour 0 shows
     * as 12, so "0:15" gives "12:15 AM".
     */
    public String getSegmentLocalTime() {
        int segmentHour = Integer.parseInt(this.timeString.split(":")[0]);
        String segmentMinutes = this.timeString.split(":")[1];

        // convert from server time into the user's local time
        segmentHour = Math.floorMod(segmentHour - ScheduleHelper.getTimeZoneDifferential(), 24);

        String amPMString = "AM";
        if (segmentHour > 12) {
            segmentHour -= 12;
            amPMString = "PM";
        } else if (segmentHour == 12) {
            amPMString = "PM";
        } else if (segmentHour == 0) {
            segmentHour = 12;
        }

        return String.valueOf(segmentHour) + ":" + segmentMinutes + " " + amPMString;
    }

    public String getSegmentInfoText(Context context) {
        String segmentInfoText = context.getResources().getString(R.string.galveston_fullscreen_player_info_default);
        segmentInfoText =  segmentInfoText + " \u2022 " + getSegmentLocalTime();
        return segmentInfoText;
    }

    public boolean hasImageURL() {
        // The literal text "null" counts as no image.
        return (imageURLString != null) && (!imageURLString.equalsIgnoreCase("null"));
    }

    public boolean hasSameContentAs(TicketSegment anotherSegment) {
        if(anotherSegment == null) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal, so unset fields still compare as matching.
        return TextUtils.equals(this.segmentName, anotherSegment.segmentName) &&
                TextUtils.equals(this.imageURLString, anotherSegment.imageURLString) &&
                TextUtils.equals(this.timeString, anotherSegment.timeString);
    }
}
