package com.welvotec.library.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-returning helpers around org.json.
 */
public class JsonHelper {

    public interface ListParserElementListener {
        void onElementFound(JSONObject json);
    }

    /**
     * @return the parsed object, or null for null, empty or unparseable text
     */
    public static JSONObject jsonObjectFromString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(string);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the parsed array, or null for null, empty or unparseable text
     */
    public static JSONArray jsonArrayFromString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(string);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Calls the listener with each object element of the array under key, in order. Does nothing
     * when there is no array under key; elements that are not objects are skipped.
     */
    public static void parseJSONArrayWithKey(JSONObject json, String key, ListParserElementListener listener) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject element = array.optJSONObject(i);
            if (element != null) {
                listener.onElementFound(element);
            }
        }
    }

    /**
     * @return the value under key as a string, or null when the key is missing or JSON null
     */
    public static String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * @return the object at the end of the path, or null when any step is missing
     */
    public static JSONObject optNestedJsonObject(JSONObject json, JsonPath path) {
        JSONObject current = json;
        for (String key : path.keys) {
            if (current == null) {
                return null;
            }
            current = current.optJSONObject(key);
        }
        return current;
    }

    /**
     * @return the string at the end of the path, or null when any step is missing or JSON null
     */
    public static String optNestedString(JSONObject json, JsonPath path) {
        JSONObject parent = optNestedJsonObject(json, parentPath(path));
        if (parent == null) {
            return null;
        }
        return optString(parent, lastKey(path));
    }

    /**
     * @return the number at the end of the path, or fallback when any step is missing or the
     * value is not a number
     */
    public static long optNestedLong(JSONObject json, JsonPath path, long fallback) {
        JSONObject parent = optNestedJsonObject(json, parentPath(path));
        if (parent == null) {
            return fallback;
        }
        return parent.optLong(lastKey(path), fallback);
    }

    private static JsonPath parentPath(JsonPath path) {
        JsonPath.JsonPathBuilder builder = new JsonPath.JsonPathBuilder();
        for (String key : path.keys.subList(0, path.keys.size() - 1)) {
            builder.add(key);
        }
        return builder.buildPath();
    }

    private static String lastKey(JsonPath path) {
        return path.keys.get(path.keys.size() - 1);
    }
}
