/*
 * Downloads the clips feed from the configured clips URL through the base class fetch, parses it
 * as XML into Clip objects and writes them all to the default Realm in one transaction, inserting
 * or updating by primary key.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.parsing.radio.ClipsParser;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class ClipsUpdateService extends DataUpdateService<RealmObject> {
  static final int JOB_ID = 3000;

  public static void enqueueWork(Context context, Intent intent) {
    enqueueWork(context, ClipsUpdateService.class, JOB_ID, intent);
  }

  protected String getServiceUrlString() {
    return AppConfig.INSTANCE.clipsUrlString();
  }

  @Override public List<RealmObject> parse(Intent intent, String string) {
    ArrayList<Clip> clips = ClipsParser.clipsFromXml(string);
    ArrayList<RealmObject> retval = new ArrayList<>();
    retval.addAll(clips);
    return retval;
  }

  /**
   * Development builds throw on an empty list, which the base class passes through because empty
   * content is not treated as an error by default. Null is returned, so the broadcast carries only
   * the status.
   */
  @Override public Bundle save(Intent intent, List<RealmObject> clips) {
    if (BuildConfig.isDevelopment) {
      if (clips.size() <= 0) {
        throw new RuntimeException("Couldn't get clips to save.");
      }
    }

    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(clips);
    realm.commitTransaction();
    realm.close();

    return null;
  }
}
