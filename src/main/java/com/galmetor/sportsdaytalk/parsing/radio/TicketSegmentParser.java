/*
 * Converts an array of segment objects into TicketSegment models, copying the name, image_url and
 * time strings, in array order.
 */
package com.galmetor.sportsdaytalk.parsing.radio;

import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that is responsible for parsing schedule segments into segments
 */
public class TicketSegmentParser {

    public static ArrayList<TicketSegment> segmentsFromJson(JSONArray json) {

        try {
            ArrayList<TicketSegment> segments = new ArrayList<>();

            // All three keys are required in every element; one missing key or non-object element
            // throws, and the catch returns an empty list for the whole array.
            for (int i = 0; i < json.length(); i ++) {

                JSONObject segmentJson = json.getJSONObject(i);

                String segmentName = segmentJson.getString("name");

                TicketSegment segment = new TicketSegment();
                segment.segmentName = segmentName;
                segment.imageURLString = segmentJson.getString("image_url");
                segment.timeString = segmentJson.getString("time");

                segments.add(segment);
            }

            return segments;
        } catch (JSONException e) {
            Log.e("Parse error: " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
