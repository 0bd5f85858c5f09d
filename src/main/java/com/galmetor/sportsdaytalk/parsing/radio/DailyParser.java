/*
 * Turns an object keyed by day name, each value an array of segments, into one Show per key, with
 * its dayName set and the segments from TicketSegmentParser added in array order. A key whose
 * value is not an array throws here, and the whole call returns an empty list, losing days already
 * parsed. A bad segment array instead gives that show no segments, since TicketSegmentParser
 * handles its own errors.
 */
package com.galmetor.sportsdaytalk.parsing.radio;

import com.galmetor.sportsdaytalk.models.radio.Show;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that is responsible for parsing the daily segment in the schedule
 */
public class DailyParser {

    public static ArrayList<Show> dailiesFromJson(JSONObject json) {

        try {
            ArrayList<Show> shows = new ArrayList<>();

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                JSONArray jsonArray = json.getJSONArray(key);
                ArrayList<TicketSegment> segments = TicketSegmentParser.segmentsFromJson(jsonArray);

                //Convert segments to a show
                Show show = new Show();
                show.dayName = key;

                for (TicketSegment segment: segments) {
                    show.addTicketSegment(segment);
                }

                shows.add(show);
            }

            return shows;
        } catch (JSONException e) {
            Log.e("Parse error: " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
