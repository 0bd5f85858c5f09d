/*
 * Fetches the drops feed from its configured URL, parses it as a JSON object into Drop objects and
 * upserts them into the default Realm in one transaction. A parse failure returns null, so the
 * base class broadcasts failure, while an empty but valid list is passed on to save.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.radio.Drop;
import com.galmetor.sportsdaytalk.parsing.radio.DropsParser;
import com.welvotec.library.logging.Log;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DropsUpdateService extends DataUpdateService<RealmObject> {
  static final int JOB_ID = 4000;

  public static void enqueueWork(Context context, Intent intent) {
    enqueueWork(context, DropsUpdateService.class, JOB_ID, intent);
  }

  protected String getServiceUrlString() {
    return AppConfig.INSTANCE.dropsUrlString();
  }

  @Override public List<RealmObject> parse(Intent intent, String string) {
    try {
      // Malformed JSON falls through to null, so the base class reports failure and save is not
      // called.
      JSONObject baseJson = new JSONObject(string);
      ArrayList<Drop> drops = DropsParser.dropsFromJson(baseJson);
      ArrayList<RealmObject> retval = new ArrayList<>();
      retval.addAll(drops);
      return retval;
    }
    catch (JSONException e) {
      Log.e("Error parsing drops JSON: " + e.getMessage());
    }

    return null;
  }

  @Override public Bundle save(Intent intent, List<RealmObject> drops) {
    // In development builds an empty list throws here.
    if (BuildConfig.isDevelopment) {
      if (drops.size() <= 0) {
        throw new RuntimeException("Couldn't get drops to save.");
      }
    }

    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    // copyToRealmOrUpdate inserts new drops and overwrites stored ones with the same primary key.
    // Null is returned, so the broadcast carries only the status.
    realm.copyToRealmOrUpdate(drops);
    realm.commitTransaction();
    realm.close();

    return null;
  }
}
