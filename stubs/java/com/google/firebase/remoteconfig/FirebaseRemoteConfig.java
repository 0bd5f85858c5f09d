/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), not the real library.
 * There is no backend: the active values are the in-app defaults that setDefaultsAsync reads from
 * the app's defaults XML (<defaultsMap><entry><key/><value/></entry>...), and fetchAndActivate
 * completes at once with nothing new. Tasks are those of play-services-tasks.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the defaults XML now. No call gives a Context before this one (the real library gets
     * it when Firebase starts with the app), so the resources are those of the running application.
     * An entry without a key or a value is skipped, as the real library does.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            parser.close();
        }
        values = defaults;
        return Tasks.forResult(null);
    }

    /** Completes at once: there is no backend, so nothing new is activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The active value, or "" for an unknown key. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** The active value, or 0 for an unknown key or one that is not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** True for "1", "true", "t", "yes", "y" or "on" in any case; false otherwise. */
    public boolean getBoolean(String key) {
        return TRUE_REGEX.matcher(getString(key)).matches();
    }
}
