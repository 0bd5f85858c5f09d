/*
 * Reads the files array of a JSON object into Drop models, one per entry, in array order.
 */
package com.galmetor.sportsdaytalk.parsing.radio;

import com.galmetor.sportsdaytalk.models.radio.Drop;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropsParser {

    private static final String DROPS_JSON_ROOT_ID = "files";
    private static final String DROPS_JSON_URL_ID = "url";
    private static final String DROPS_JSON_AUTHOR_ID = "author";
    private static final String DROPS_JSON_LENGTH_ID = "length";
    private static final String DROPS_JSON_TITLE_ID = "title";
    private static final String DROPS_JSON_FILENAME_ID = "filename";

    public static ArrayList<Drop> dropsFromJson(JSONObject json) {

        try {
            ArrayList<Drop> drops = new ArrayList<>();

            JSONArray jsonArray = json.getJSONArray(DROPS_JSON_ROOT_ID);
            // Every field is required: a missing key, a non-object entry or a length that is not
            // an integer throws, and the catch below discards the whole list and returns null
            // rather than skipping the entry.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataJson = jsonArray.getJSONObject(i);
                String urlString = dataJson.getString(DROPS_JSON_URL_ID);
                String authorString = dataJson.getString(DROPS_JSON_AUTHOR_ID);
                int length = dataJson.getInt(DROPS_JSON_LENGTH_ID);
                String title = dataJson.getString(DROPS_JSON_TITLE_ID);
                String filename = dataJson.getString(DROPS_JSON_FILENAME_ID);

                Drop drop = new Drop(urlString, authorString, length, title, filename);
                drops.add(drop);
            }

            return drops;
        } catch (JSONException e) {
            Log.e("Error parsing drops: " + e.getMessage());
            return null;
        }
    }
}
