/*
 * Builds a Schedule from the daily and exceptions objects, each parsed by DailyParser, and adds
 * the resulting shows as dailies and as exceptions in the order DailyParser returns them.
 */
package com.galmetor.sportsdaytalk.parsing.radio;

import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.models.radio.Show;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser {

    public static Schedule scheduleFromJson(JSONObject json) {

        // Only a missing or non-object daily or exceptions key reaches the catch, since
        // DailyParser catches its own errors and returns an empty list; that case returns null.
        try {
            ArrayList<Show> dailies = DailyParser.dailiesFromJson(json.getJSONObject("daily"));
            ArrayList<Show> exceptions = DailyParser.dailiesFromJson(json.getJSONObject("exceptions"));

            //Convert dailies and exception to a schedule.
            Schedule schedule = new Schedule();
            for (Show show: dailies) {
                schedule.addDaily(show);
            }

            for (Show show: exceptions) {
                schedule.addException(show);
            }

            return schedule;
        } catch (JSONException e) {
            Log.e("Error parsing schedule: " + e.getMessage());
            return null;
        }
    }
}
