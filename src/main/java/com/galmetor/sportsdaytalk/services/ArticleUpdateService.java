/*
 * Turns an article web URL into a story-list API request, downloads the response, parses the one
 * article under its "content" key and stores it against the URL it came from. Callers build the
 * work intent with newArticleUpdateIntent and pass it to enqueueWork. The base class then runs
 * fetch, parse and save in that order. The URL extra is read by every step, and it is echoed in
 * the completion broadcast after success and after failure, so listeners can tell which article
 * finished.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.parsing.ArticleAndGalleryParser;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ArticleUpdateService extends DataUpdateService<Article> {
  /**
   * Key under which the article URL appears in the completion broadcast extras, so receivers can
   * match results to requests.
   */
  public static final String ArticleUrlBundleKey = "ArticleUrlBundleKey";

  private static final String ExtraArticleUrlKey = "ExtraArticleUrlKey";
  private static final int JOB_ID = 2000;
  /**
   * Query parameter names in path-segment order: the first URL segment maps to the first key, and
   * so on. The array length therefore fixes the six-segment URL shape that is accepted.
   */
  public static final String[] ApiComponentKeys = {"content-section",
      "content-tag", "content-year", "content-month", "content-day",
      "content"};

  public static void enqueueWork(Context context, Intent intent) {
    enqueueWork(context, ArticleUpdateService.class, JOB_ID, intent);
  }

  /**
   * Returns null unless the host is in the remote_article_valid_hosts resource and the path has
   * exactly six segments. For a listed host with path /a/b/c/d/e/f the map is content-section=a,
   * content-tag=b, content-year=c, content-month=d, content-day=e, content=f. Five or seven
   * segments give null without a log line.
   */
  public static Map<String, String> apiQueryParametersForArticleUrl(String articleUrlString) {
    Map<String, String> retval = null;

    Uri articleUri = Uri.parse(articleUrlString);
    Resources res = GalvestonApplication.getInstance().getResources();
    String[] validHosts = res.getStringArray(R.array.remote_article_valid_hosts);
    String host = articleUri.getHost();

    if (Arrays.asList(validHosts).contains(host)) {
      List<String> components = articleUri.getPathSegments();
      if (components != null && components.size() == ApiComponentKeys.length) {
        retval = new HashMap<>();
        for (int i = 0; i < ApiComponentKeys.length; i++) {
          String key = ApiComponentKeys[i];
          String value = components.get(i);
          retval.put(key, value);
        }
      }
    }
    else {
      Log.d("Host \"" + host + "\" not supported by API.");
    }

    return retval;
  }

  public static Intent newArticleUpdateIntent(Context context, String articleUrl) {
    Intent intent = new Intent(context, ArticleUpdateService.class);
    intent.putExtra(ExtraArticleUrlKey, articleUrl);
    return intent;
  }

  @Override
  protected Bundle getBundleForErrors(Intent intent) {
    Bundle retval = null;

    // Same extra that fetch and save read. With no URL there is no bundle, and the failure
    // broadcast carries only the status.
    String articleUrl = intent.getExtras().getString(ExtraArticleUrlKey);

    if (articleUrl != null) {
      retval = new Bundle(1);
      retval.putString(ArticleUrlBundleKey, articleUrl);
    }

    return retval;
  }

  @Override
  protected String fetch(Intent intent) throws IOException {
    String retval = null;

    // A request is made only when the URL yields parameters; otherwise null is returned and passed
    // to parse as the data string.
    String articleUrl = intent.getExtras().getString(ExtraArticleUrlKey);

    if (articleUrl != null) {
      Map<String, String> parameters = apiQueryParametersForArticleUrl(articleUrl);

      if (parameters != null) {
        String pageDataUrlString = AppConfig.INSTANCE.getHostBaseUrl();
        HttpUrl.Builder builder = HttpUrl.parse(pageDataUrlString).newBuilder();
        builder.addPathSegment(APIManager.StoryListPathComponent);
        // Iterating the key array rather than the map keeps the query parameters in a fixed order.
        for (String parameterKey : ApiComponentKeys) {
          String parameterValue = parameters.get(parameterKey);
          builder.addQueryParameter(parameterKey, parameterValue);
        }
        HttpUrl httpUrl = builder.build();

        Request request = new Request.Builder().url(httpUrl.url()).build();

        Response response = SharedHttpClient.OK_HTTP_CLIENT.newCall(request).execute();
        retval = response.body().string();
      }
    }

    return retval;
  }

  @Override
  protected List parse(Intent intent, String string) {
    List<Article> retval = null;

    JSONObject baseJson = JsonHelper.jsonObjectFromString(string);

    if (baseJson != null) {
      // Only the "content" object is read. A list comes back only when it yields an article, so a
      // null result makes the base class report failure.
      JSONObject pageJson = baseJson.optJSONObject("content");
      Article pageArticle = ArticleAndGalleryParser.articleFromJson(pageJson);
      if (pageArticle != null) {
        retval = new ArrayList<>();

        retval.add(pageArticle);
      }
    }

    return retval;
  }

  @Override
  protected Bundle save(Intent intent, List articles) {
    Bundle retval = null;

    String articleUrl = intent.getExtras().getString(ExtraArticleUrlKey);

    if (articleUrl != null) {
      // Only the first article is stored, keyed by the request URL rather than by anything in the
      // parsed data.
      if (articles.size() >= 1) {
        Article article = (Article) articles.get(0);

        DatabaseHelper.saveArticleForUrl(article, articleUrl);

        retval = new Bundle(1);
        retval.putString(ArticleUrlBundleKey, articleUrl);
      }
    }

    return retval;
  }
}
