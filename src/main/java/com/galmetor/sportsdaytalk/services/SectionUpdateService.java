/*
 * Loads one page of a section's story feed, turns it into Realm models and stores them. The work
 * is split into fetch, parse and save, called in that order for each intent. The three steps share
 * the feedFrom offset, which fetch sets, so parse and save depend on fetch having run first on the
 * same instance. A reload resets the section's load state and starts from the top, and on save it
 * also deletes the rows that DatabaseHelper selects. A follow-on load continues from the stored
 * last loaded index.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.parsing.ArticleAndGalleryParser;
import com.welvotec.library.logging.Log;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionUpdateService extends DataUpdateService<RealmObject> {

  /**
   * Identifies this service's work when it is passed to enqueueWork.
   */
  private static final int JOB_ID = 1000;

  // The result broadcast carries these extras of the request too, so SectionFeedHelper can tell
  // which section finished and whether it was a reload.
  public static final String EXTRA_SECTION_SLUG_KEY = SectionUpdateService.class.getName() + ".SECTION";
  public static final String EXTRA_SECTION_IS_RELOAD_KEY = SectionUpdateService.class.getName() + ".IS_RELOAD";

  // The offset into the section content to start requesting items. 0 starts at the top.
  private int feedFrom;

  // The number of items to try and load in the section.
  private int feedSize;

  /**
   * The page size comes from the config as a long and is narrowed to int.
   */
  public SectionUpdateService() {
    this.feedFrom = 0;
    this.feedSize = (int) AppConfig.INSTANCE.storyFeedLoadSize();
  }

  /**
   * Both extras are read again by fetch, parse and save, so the intent must come from here.
   */
  public static Intent newSectionUpdateIntent(Context context, String sectionSlug, boolean isReload) {
    Intent intent = new Intent(context, SectionUpdateService.class);
    intent.putExtra(EXTRA_SECTION_SLUG_KEY, sectionSlug);
    intent.putExtra(EXTRA_SECTION_IS_RELOAD_KEY, isReload);
    return intent;
  }

  public static void enqueueWork(Context context, Intent intent) {
    enqueueWork(context, SectionUpdateService.class, JOB_ID, intent);
  }

  @Override
  public String fetch(Intent intent) throws IOException {
    String sectionSlug = intent.getExtras().getString(EXTRA_SECTION_SLUG_KEY);
    // A missing slug or an unknown section gives null without any network request.
    if (sectionSlug == null) return null;

    Section section = DatabaseHelper.getSectionForSlug(sectionSlug);
    if (section == null) return null;

    // When the flag is absent it defaults to true, so the load is treated as a full reload.
    boolean isReload = intent.getBooleanExtra(EXTRA_SECTION_IS_RELOAD_KEY, true);
    // The offset is reset on each call so that an earlier intent's offset does not carry over into
    // this one.
    this.feedFrom = 0;
    if (isReload) {
      DatabaseHelper.resetSectionLoadStateForSectionWithSlug(sectionSlug);
    } else {
      // For example, if the last loaded index is 20, this request asks for items starting at
      // feed-from=20.
      this.feedFrom = DatabaseHelper.getLastLoadedIndexForSectionWithSlug(sectionSlug);
    }

    HttpUrl sectionUrl = HttpUrl.parse(AppConfig.INSTANCE.getHostBaseUrl()).newBuilder()
      .addPathSegment(APIManager.StoryListPathComponent)
      .addQueryParameter("feed", "true")
      .addQueryParameter("feed-from", Integer.toString(this.feedFrom))
      .addQueryParameter("feed-size", Long.toString(this.feedSize))
      .addQueryParameter("feed-filtered", AppConfig.INSTANCE.feedFilterStringWithDefault(section.getIncludedTags()))
      .addQueryParameter("feed-socket", section.getSocket())
      .build();

    Request request = new Request.Builder().url(sectionUrl.url()).build();
    // The call runs synchronously on the worker thread, and the body is returned whatever the HTTP
    // status.
    Response response = SharedHttpClient.OK_HTTP_CLIENT.newCall(request).execute();
    return response.body().string();
  }

  @Override
  public List<RealmObject> parse(Intent intent, String data) {
    String sectionSlug = intent.getExtras().getString(EXTRA_SECTION_SLUG_KEY);
    if (sectionSlug == null || data == null) return null;

    try {
      JSONObject root                      = new JSONObject(data);
      JSONObject sectionJson               = root.getJSONObject("feed");
      JSONArray feed                       = sectionJson.getJSONArray("content");
      final ArrayList<RealmObject> models  = new ArrayList<>();

      // Test articles are added only on the first page, and they come before the feed items.
      if (AppConfig.INSTANCE.shouldShowVideoTestArticle() && this.feedFrom == 0) {
        models.add(Article.testVideoArticleForSectionSlug(sectionSlug));
      }

      if (AppConfig.INSTANCE.shouldShowTestArticle() && this.feedFrom == 0) {
        models.add(Article.testArticleForSectionSlug(sectionSlug));
      }

      if (AppConfig.INSTANCE.shouldShowLongTestArticle() && this.feedFrom == 0) {
        models.add(Article.testLongArticleForSectionSlug(sectionSlug));
      }

      for (int i = 0; i < feed.length(); i++) {
        JSONObject jsonArticleObject = feed.getJSONObject(i);

        // Each position counts across pages: with feedFrom 20, the third item gets index 22. Items
        // that yield a null model are skipped.
        RealmObject model = ArticleAndGalleryParser.modelFromJsonAtIndex(jsonArticleObject, sectionSlug, this.feedFrom + i);
        if (model != null)
          models.add(model);
      }

      return models;

    } catch (JSONException e) {
      // Malformed JSON is logged and gives null rather than a partial list.
      Log.w("JSON exception parsing section feed: " + e);
    }

    return null;
  }

  @Override
  public Bundle save(Intent intent, List<RealmObject> entities) {
    String sectionSlug = intent.getExtras().getString(EXTRA_SECTION_SLUG_KEY);
    // With nothing to save, the load state is left unchanged.
    if (sectionSlug == null || entities == null || entities.size() == 0) return intent.getExtras();

    // The index advances by the requested size, not by entities.size(): from 0 with a size of 20
    // it becomes 20.
    DatabaseHelper.setSectionLoadStateLastLoadedIndex(this.feedFrom + this.feedSize, sectionSlug);

    Realm realm = Realm.getDefaultInstance();
    boolean isReload = intent.getBooleanExtra(EXTRA_SECTION_IS_RELOAD_KEY, true);
    List<RealmObject> articlesToDelete = null;

    if (isReload) {
      // The rows to delete are worked out from the new entities before the write transaction
      // opens.
      articlesToDelete = DatabaseHelper.getArticlesAndGalleriesToDeleteInSection(realm, entities, sectionSlug);
    }

    realm.beginTransaction();

    if (isReload) {
      for (RealmObject object : articlesToDelete) {
        object.deleteFromRealm();
      }
    }

    // Rows with matching primary keys are overwritten, so items that are fetched again update in
    // place.
    realm.copyToRealmOrUpdate(entities);
    realm.commitTransaction();

    realm.close();
    return intent.getExtras();
  }

  @Override
  protected Bundle getBundleForErrors(Intent intent) {
    // Errors carry the same slug and reload extras as a success.
    return intent.getExtras();
  }

  @Override
  protected boolean shouldShowErrorForEmptyContent() {
    return true;
  }

}
