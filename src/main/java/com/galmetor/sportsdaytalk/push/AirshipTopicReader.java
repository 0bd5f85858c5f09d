/*
 * Reads push tags kept in another push library's on-device SQLite preferences database, and can
 * delete that database file. The file path is built from an app key chosen by build type.
 * getAirshipTags returns null, not an empty set, when the directory or file is missing, the
 * database won't open, the tag row is absent or its value is not a JSON array.
 */
package com.galmetor.sportsdaytalk.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.welvotec.library.json.JsonHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class AirshipTopicReader {
    public static Set<String> getAirshipTags(Context context) {
        String databasePath = getDatabasePath(context);
        if (databasePath == null) {
            return null;
        }

        SQLiteDatabase database = null;
        try {
            // Opened read-only; an SQLiteException leaves database null, which the next check
            // turns into a null result.
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //do nothing
        }

        if (database == null) {
            return null;
        }

        // Selects the single row whose _id is the tags key; its value column holds the tag list as
        // a JSON string.
        String query = "_id = \"com.urbanairship.push.TAGS\"";
        Cursor cursor = database.query("preferences", null, query, null, null, null, null, null);

        int valueIndex = cursor.getColumnIndex("value");
        // No tags row means null; cursor and database are closed before each return.
        if (!cursor.moveToFirst()) {
            cursor.close();
            database.close();
            return null;
        }

        String tagsJson = cursor.getString(valueIndex);
        cursor.close();
        database.close();

        // A value that does not parse as a JSON array yields null.
        JSONArray values = JsonHelper.jsonArrayFromString(tagsJson);
        if (values == null) {
            return null;
        }

        // The HashSet drops repeated tags.
        Set<String> parsedTags = new HashSet<>();

        //get values
        for (int i = 0; i < values.length(); i++) {
            String tag = values.optString(i);
            if (tag != null) {
                parsedTags.add(tag);
            }
        }

        return parsedTags;
    }

    private static String getDatabasePath(Context context) {
        String airshipPreferencesDatabaseName = "_ua_preferences.db";
        // The build-specific app key is prefixed to the fixed suffix, so production and
        // development builds look for different files.
        airshipPreferencesDatabaseName = getAppKey() + airshipPreferencesDatabaseName;

        File noBackupFilesDir = context.getNoBackupFilesDir();
        File airshipDatabasesDir = new File(noBackupFilesDir, "com.urbanairship.databases");

        if (!airshipDatabasesDir.exists()) {
            return null;
        }

        File preferencesDbFile = new File(airshipDatabasesDir, airshipPreferencesDatabaseName);

        if (preferencesDbFile.exists()) {
            return preferencesDbFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Deletes only the file getDatabasePath finds; nothing happens when it is missing, and the
     * delete result is ignored.
     */
    public static void removeUrbanAirshipTopicsDatabase(Context context) {
        String preferencesDbPath = getDatabasePath(context);
        if (preferencesDbPath != null) {
            File preferencesDbFile = new File(preferencesDbPath);
            preferencesDbFile.delete();
        }

    }

    private static String getAppKey() {
        // BuildConfig.isProduction picks the production or development push app key from
        // AppConfig.
        return BuildConfig.isProduction ? AppConfig.INSTANCE.getPushProdAppKey() : AppConfig.INSTANCE.getPushDevAppKey();
    }
}
