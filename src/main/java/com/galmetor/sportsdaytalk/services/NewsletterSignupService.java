/*
 * Subscribes an email address to one of five newsletters by POSTing a JSON body to the configured
 * signup URL, then records the outcome in shared preferences and sends a local broadcast. The work
 * intent must carry the address under EMAIL_EXTRA_PARAM and a NewsletterType under
 * NEWSLETTER_TYPE_EXTRA_PARAM. post stores the type in currentNewsletterType, and signalCompletion
 * reads it back to pick the preference key, so post has to run before any completion is signalled.
 * A network error and a rejected response both store false and broadcast Failed.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.welvotec.library.logging.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterSignupService extends JobIntentService {
  /**
   * Each constant carries the signup code read from AppConfig when the enum class is first
   * initialised.
   */
  public enum NewsletterType {
    COWBOYS(AppConfig.INSTANCE.newsletterSignupCodeCowboys()),
    RANGERS(AppConfig.INSTANCE.newsletterSignupCodeRangers()),
    HIGH_SCHOOL(AppConfig.INSTANCE.newsletterSignupCodeHighSchool()),
    STARS(AppConfig.INSTANCE.newsletterSignupCodeStars()),
    MAVERICKS(AppConfig.INSTANCE.newsletterSignupCodeMavericks());

    private final String code;

    NewsletterType(String code) {
      this.code = code;
    }

    public String getCode() {
      return code;
    }
  }

  private static final String NEWSLETTER_CODE_PARAM = "newsLetterCode";
  private static final String EMAIL_PARAM = "email";
  private static final String SUBSCRIBED_PARAM = "subscribed";
  public static final String EMAIL_EXTRA_PARAM = "email";
  public static final String NEWSLETTER_TYPE_EXTRA_PARAM = "newsletter_type";
  public static final String NEWSLETTER_PREFS_NAME = "NewsletterPrefs";
  public static final String NEWSLETTER_SUBSCRIBED_OLD_PREFS_VALUE_NEWSLETTER = "SubscribedToNewsletter";
  public static final String NEWSLETTER_SUBSCRIBED_PREFS_VALUE_COWBOYS_KEY = "SubscribedToNewsletterCowboys";
  public static final String NEWSLETTER_SUBSCRIBED_PREFS_VALUE_RANGERS_KEY = "SubscribedToNewsletterRangers";
  public static final String NEWSLETTER_SUBSCRIBED_PREFS_VALUE_HIGHSCHOOL_KEY = "SubscribedToNewsletterHighSchool";
  public static final String NEWSLETTER_SUBSCRIBED_PREFS_VALUE_STARS_KEY = "SubscribedToNewsletterStars";
  public static final String NEWSLETTER_SUBSCRIBED_PREFS_VALUE_MAVERICKS_KEY = "SubscribedToNewsletterMavericks";
  /**
   * The value includes the double quotes, so the response body must be exactly the JSON string
   * literal ACCEPTED, compared ignoring case.
   */
  private static final String ACCEPTED_RESPONSE = "\"ACCEPTED\"";
  private static final int JOB_ID = 7000;
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * Shared between post and signalCompletion within one job; each new job's post call overwrites
   * it.
   */
  private NewsletterType currentNewsletterType;

  private String post(Intent intent) throws IOException {
    String postUriString = AppConfig.INSTANCE.newsletterSignupUriString();
    HttpUrl httpUrl = HttpUrl.parse(postUriString);
    String postParametersString;
    try {
      currentNewsletterType = (NewsletterType) intent.getSerializableExtra(NEWSLETTER_TYPE_EXTRA_PARAM);

      // The body holds the email, the newsletter's code and subscribed set to the string "true". A
      // missing email extra leaves that key out, because JSONObject.put removes a key when given a
      // null value.
      postParametersString = new JSONObject().put(EMAIL_PARAM,
          intent.getStringExtra(EMAIL_EXTRA_PARAM)).put(NEWSLETTER_CODE_PARAM,
          currentNewsletterType.getCode())
                                             .put(SUBSCRIBED_PARAM, "true")
                                             .toString();
    }
    catch (JSONException e) {
      Log.e("Invalid JSON: " + e.getMessage());
      // On a JSON error the request still goes out, with an empty object as its body.
      postParametersString = "{}";
    }
    RequestBody requestBody = RequestBody.create(JSON, postParametersString);
    Request request = new Request.Builder().url(httpUrl.url()).post(requestBody).build();
    Response response = SharedHttpClient.OK_HTTP_CLIENT.newCall(request).execute();
    return response.body().string();
  }

  public static void enqueueWork(Context context, Intent intent) {
    enqueueWork(context, NewsletterSignupService.class, JOB_ID, intent);
  }

  @Override protected void onHandleWork(Intent intent) {
    String response;
    try {
      response = post(intent);
    }
    catch (IOException e) {
      Log.e("Exception during post: " + e);
      signalCompletion(false);
      return;
    }

    // Any other body, including an error page, counts as a failed signup.
    signalCompletion(response.equalsIgnoreCase(ACCEPTED_RESPONSE));
  }

  private void signalCompletion(boolean success) {
    String prefsKey;

    // Each newsletter type has its own preference key, so subscriptions are tracked independently.
    switch (currentNewsletterType) {

      case COWBOYS:
        prefsKey = NEWSLETTER_SUBSCRIBED_PREFS_VALUE_COWBOYS_KEY;
        break;

      case RANGERS:
        prefsKey = NEWSLETTER_SUBSCRIBED_PREFS_VALUE_RANGERS_KEY;
        break;

      case HIGH_SCHOOL:
        prefsKey = NEWSLETTER_SUBSCRIBED_PREFS_VALUE_HIGHSCHOOL_KEY;
        break;

      case STARS:
        prefsKey = NEWSLETTER_SUBSCRIBED_PREFS_VALUE_STARS_KEY;
        break;

      case MAVERICKS:
        prefsKey = NEWSLETTER_SUBSCRIBED_PREFS_VALUE_MAVERICKS_KEY;
        break;

      default:
        Log.e("Something's wrong, missing newsletter type");
        return;
    }

    SharedPreferences.Editor editor = getSharedPreferences(NEWSLETTER_PREFS_NAME,
        MODE_PRIVATE).edit();
    // A failure writes false as well, replacing any earlier true for the same newsletter; apply
    // saves asynchronously.
    editor.putBoolean(prefsKey, success);
    editor.apply();

    Intent intent = new Intent(APIManager.Broadcast);
    String messageString = success ? APIManager.Completed :
        APIManager.Failed;
    intent.putExtra(this.getClass().getName(), messageString);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
}
