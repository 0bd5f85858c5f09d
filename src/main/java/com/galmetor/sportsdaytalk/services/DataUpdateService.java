/*
 * Base for background jobs that download a payload, turn it into model objects and persist them,
 * then announce the outcome with a local broadcast. onHandleWork runs fetch, parse and save in
 * that order. Subclasses change the source by overriding getServiceUrlString or fetch, and they
 * supply parse and save.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class DataUpdateService<DataType> extends JobIntentService {
  protected String getServiceUrlString() {
    return AppConfig.INSTANCE.getHostBaseUrl();
  }

  /**
   * Default GET of the service URL using the shared OkHttp client; the response body is returned
   * as a string.
   */
  protected String fetch(Intent intent) throws IOException {
    String serviceUrlString = getServiceUrlString();
    HttpUrl httpUrl = HttpUrl.parse(serviceUrlString);
    Request request = new Request.Builder().url(httpUrl.url()).build();
    Response response = SharedHttpClient.OK_HTTP_CLIENT.newCall(request).execute();
    return response.body().string();
  }

  @Override protected void onHandleWork(final Intent intent) {
    String data;

    try {
      data = fetch(intent);
    }
    catch (IOException e) {
      Log.e("Exception during data fetch: " + e);

      signalCompletion(false, getBundleForErrors(intent));
      return;
    }

    List<DataType> dataItems = parse(intent, data);

    // Null from parse always counts as failure. An empty list counts as failure only when
    // shouldShowErrorForEmptyContent returns true, which it does not by default, so empty lists
    // reach save.
    if ((dataItems == null) || (dataItems.isEmpty() && shouldShowErrorForEmptyContent())) {
      signalCompletion(false, getBundleForErrors(intent));
    }
    else {
      signalCompletion(true, save(intent, dataItems));
    }
  }

  protected abstract List<DataType> parse(Intent intent, String string);

  protected abstract Bundle save(Intent intent, List<DataType> objects);

  private void signalCompletion(boolean success, Bundle bundle) {
    Intent intent = new Intent(APIManager.Broadcast);
    String messageString = success ? APIManager.Completed :
        APIManager.Failed;
    // The extra is keyed by the concrete subclass name, so one receiver on the shared action can
    // tell which service finished.
    intent.putExtra(this.getClass().getName(), messageString);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  // Default implementation
  protected Bundle getBundleForErrors(Intent intent) {
    return null;
  }

  protected boolean shouldShowErrorForEmptyContent() {
    return false;
  }
}
