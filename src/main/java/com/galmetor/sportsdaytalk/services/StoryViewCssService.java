package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.welvotec.library.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides the CSS for story views: a stored download if present, else the CSS packaged in the
 * app. Production refreshes the download in the background with an ETag-conditional request.
 */
public class StoryViewCssService {

    private static final String TAG = "StoryViewCssService";
    private static final String ETAG_HEADER = "ETag";
    private static final String E_TAG_EXTENSION = ".etag";
    private static final String IF_NONE_MATCH_HEADER ="If-None-Match";
    private static final String STORY_VIEW_CSS_LIGHT_FILE_NAME = "story_view_android.css";
    private static final String STORY_VIEW_CSS_DARK_FILE_NAME  = "story_view_android_dark.css";
    private static final String CSS_PROD_URL_BASE = "https://css-prod.example/";
    private static final String CSS_DEV_URL_BASE = "https://css-dev.example/";

    /**
     * Compares only the night bits of uiMode.
     */
    private static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
    * Getting the css file's name depending on the dark mode.
    *
     * @param context The context
    *
    * @return the name of the css file to use
    * */
    private static String getCssFileName(Context context) {
        return isDarkMode(context) ? STORY_VIEW_CSS_DARK_FILE_NAME : STORY_VIEW_CSS_LIGHT_FILE_NAME;
    }

    /**
    * Getting the path base depending on the build version [staging, production].
    *
    * @return the path base
    * */
    private static String getCssURLBase() {
        return BuildConfig.isProduction ? CSS_PROD_URL_BASE : CSS_DEV_URL_BASE;
    }

    /**
     * Creating a request to grab the css from the server
     *
     * @param context  The context.
     *
     * @return the request
     */
    private static Request buildRequestForCss(Context context, String cssFileName, String existingEtag) {
        HttpUrl sectionUrl = HttpUrl.parse(getCssURLBase()).newBuilder()
                .addPathSegment(cssFileName)
                .build();
        Request.Builder builder = new Request.Builder().url(sectionUrl.url());

        // With a stored ETag the server can answer not-modified and send no body. An empty ETag
        // sends no header, so the full file comes back.
        if (existingEtag != null && !existingEtag.isEmpty())
        {
            builder.addHeader(IF_NONE_MATCH_HEADER, existingEtag);
        }

        return  builder.build();
    }

    /**
    * Fetching the css file from the server if it needs to.
     *
     *@param cssFileName the name of the css file to grab from the web
     *
    * @param context  The context.
    */
    private static void grabCssFromWeb(Context context, String cssFileName) {
        // Fetch the css file from the server
        try {
            String etagFileName = cssFileName + E_TAG_EXTENSION;
            String etag = Util.readStringFromLocalStorage(context, etagFileName);
            Request request = buildRequestForCss(context, cssFileName, etag);
            Response cssResponse = null;
            OkHttpClient client = SharedHttpClient.OK_HTTP_CLIENT;
            String responseString = null;
            String responseEtag = null;
            try {
                cssResponse = client.newCall(request).execute();
                responseEtag = cssResponse.header(ETAG_HEADER);

                // Only a 2xx body is kept. A not-modified or error reply leaves the stored CSS as
                // it was.
                if (cssResponse.code() >= 200 && cssResponse.code() < 300) {
                    responseString = cssResponse.body().string();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error fetching css from server: " + e);
            } finally {
                // A reply whose body is not read holds its pooled connection until it is closed.
                if (cssResponse != null) {
                    cssResponse.close();
                }
            }

            // An empty body never overwrites the stored CSS.
            if (null != responseString && !responseString.isEmpty())
            {
                writeStoredCss(context, responseString, cssFileName);

                // The ETag is saved only with the CSS it belongs to, and only when it is present
                // and differs from the stored one.
                if (responseEtag != null && !responseEtag.isEmpty() && !responseEtag.equals(etag))
                {
                    Util.writeStringToLocalStorage(responseEtag, context, etagFileName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error fetching css from the web: " + e);
        }
    }

    private static boolean fileExists(Context context, String cssFileName) {
        File testFile = context.getFileStreamPath(cssFileName);
        return testFile != null && testFile.exists();
    }

    private static void writeStoredCss(Context context, String css, String cssFileName)
    {
        Util.writeStringToLocalStorage(css, context, cssFileName);
    }

    private static String getPackageCss(Context context)
    {
        final int cssFileId = isDarkMode(context) ?
                R.raw.story_view_dark : R.raw.story_view;
        return Utils.loadStringFromRawId(cssFileId, context);
    }

    /**
     * Returns "" when the file is missing or unreadable, which tells getMainCss to use the
     * packaged CSS.
     */
    private static String getStoredCss(Context context, String cssFileName) {
        if (fileExists(context, cssFileName)) {
            try {
                return Util.readStringFromLocalStorage(context, cssFileName);
            } catch (Exception e) {
                Log.e(TAG, "Error trying to grab css file:" + e);
            }
        }

        return "";
    }

    /**
     * Static method to grab the main css file data, either from local storage or from the server
     * @param context The context.
     * @return Css file data as a string
     */
    public static String getMainCss(Context context) {


        // The file name follows the current dark-mode setting, so light and dark CSS are cached
        // and refreshed separately.
        String cssFileName = getCssFileName(context);

        String mainCssContent = getStoredCss(context, cssFileName);

        if (null == mainCssContent || mainCssContent.isEmpty()) {
            mainCssContent = getPackageCss(context);
        }
        // The CSS returned now is the one already on hand. A download only takes effect on a later
        // call.
        if (BuildConfig.isProduction) {
           // The application context keeps the background task from holding on to an Activity.
           AsyncTask.execute(new CssFetchingTask(context.getApplicationContext(), cssFileName));
        } else {
            // We're on staging so let's reset the file content cache for the stored CSS file
            resetFilesContentCreatedAfterGrabCSSFromWeb(context, cssFileName);
        }

        return mainCssContent;
    }

    /*
    * We need to reset the css file and its etag file with an empty string
    * so that we will fetch them again and hit the backend server
    * //TODO: At this point grabCssFromWeb should trigger the download every time
    * this functionality needs to be revised */
    private static void resetFilesContentCreatedAfterGrabCSSFromWeb(Context context, String cssFileName) {
        // Emptying both files makes the next call fall back to the packaged CSS. It also sends no
        // If-None-Match header.
        Util.writeStringToLocalStorage("", context, cssFileName);
        Util.writeStringToLocalStorage("", context, cssFileName + E_TAG_EXTENSION);
    }

    static class CssFetchingTask implements Runnable {

        String filename;
        Context context;

        CssFetchingTask(Context context, String filename) {
            this.filename = filename;
            this.context = context;
        }

        @Override
        public void run()
        {
            StoryViewCssService.grabCssFromWeb(context, filename);
        }
    }
}
