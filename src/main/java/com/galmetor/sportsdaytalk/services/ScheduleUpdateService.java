/*
 * Downloads the radio schedule from its configured URL, parses the JSON object into a single
 * Schedule and stores it in the default Realm, inserting or replacing it by primary key.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.parsing.radio.ScheduleParser;
import com.welvotec.library.logging.Log;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleUpdateService extends DataUpdateService<RealmObject> {
    static final int JOB_ID = 5000;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ScheduleUpdateService.class, JOB_ID, intent);
    }

    protected String getServiceUrlString() {
        return AppConfig.INSTANCE.radioScheduleUriString();
    }

    @Override
    public List<RealmObject> parse(Intent intent, String string) {
        try {
            JSONObject baseJson = new JSONObject(string);
            Schedule schedule = ScheduleParser.scheduleFromJson(baseJson);
            ArrayList<RealmObject> retval = new ArrayList<>();
            retval.add(schedule);
            return retval;
        } catch (JSONException e) {
            Log.e("Parse error: " + e.getMessage());
        }

        // Returns an empty list rather than null, so the base class treats a parse error like
        // empty content. It calls save and broadcasts Completed, except in development builds,
        // where save throws first.
        return new ArrayList<>();
    }

    @Override
    public Bundle save(Intent intent, List<RealmObject> schedules) {
        // Because of the empty list returned on a parse error, malformed JSON ends in this
        // exception in development builds.
        if (BuildConfig.isDevelopment) {
            if (schedules.size() <= 0) {
                throw new RuntimeException("Couldn't get a schedule to save.");
            }
        }

        // Nothing to store when parsing produced no schedule
        if (schedules.isEmpty()) {
            return null;
        }

        // Only the first element is stored; parse never puts more than one schedule in the list.
        Schedule schedule = (Schedule) schedules.get(0);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(schedule);
        realm.commitTransaction();
        realm.close();

        return null;
    }
}
