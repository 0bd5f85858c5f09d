/*
 * Gathers static entry points for network-backed loading: a connectivity check, a test of whether
 * an article URL can become an API request, and calls that start background work. Section feed
 * loads go through the SectionFeedHelper singleton. Article, radio schedule, drops and clips loads
 * each enqueue work on their own service, with the application instance as context.
 */
package com.galmetor.sportsdaytalk.api;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.services.ArticleUpdateService;
import com.galmetor.sportsdaytalk.services.ClipsUpdateService;
import com.galmetor.sportsdaytalk.services.DropsUpdateService;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.welvotec.library.logging.Log;

public class APIManager {

    /**
     * Action of the local broadcasts that APIUpdateStatusReceiver listens for; Completed and
     * Failed are the status values those broadcasts carry.
     */
    public static final String Broadcast = "com.galmetor.sportsdaytalk.api.BROADCAST";

    public static final String Completed = "com.galmetor.sportsdaytalk.api.COMPLETED";
    public static final String Failed = "com.galmetor.sportsdaytalk.api.FAILED";

    public static final String SectionListPathComponent = "sections";
    public static final String StoryListPathComponent = "page-data";

    /**
     * Returns true only when an active network exists and is connected, and false when there is no
     * active network at all.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GalvestonApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A URL counts as convertible exactly when ArticleUpdateService yields non-null query
     * parameters for it.
     */
    public static boolean canConvertUrlToApiRequest(String url) {
        return ArticleUpdateService.apiQueryParametersForArticleUrl(url) != null;
    }

    public static void loadMoreSectionFeed(String sectionSlug) {
        SectionFeedHelper.getInstance().loadMoreSectionFeedForSlug(sectionSlug);
    }

    public static void reloadSectionFeed(String sectionSlug) {
        SectionFeedHelper.getInstance().reloadSectionFeedForSlug(sectionSlug);
    }

    /**
     * Builds the update intent from the URL and only queues it; the method returns without waiting
     * for the load.
     */
    public static void loadArticleFromUrl(String url) {
        Intent updateIntent = ArticleUpdateService.newArticleUpdateIntent(GalvestonApplication.getInstance().getApplicationContext(), url);
        ArticleUpdateService.enqueueWork(GalvestonApplication.getInstance(), updateIntent);
    }

    public static void loadRadioScheduleNow() {
        Log.i("Loading radio schedule.");
        ScheduleUpdateService.enqueueWork(GalvestonApplication.getInstance(), new Intent(GalvestonApplication.getInstance(), ScheduleUpdateService.class));
    }

    public static void loadDrops() {
        Log.i("Loading drops.");
        DropsUpdateService.enqueueWork(GalvestonApplication.getInstance(), new Intent(GalvestonApplication.getInstance(), DropsUpdateService.class));
    }

    public static void loadClips() {
        Log.i("Loading clips.");
        ClipsUpdateService.enqueueWork(GalvestonApplication.getInstance(), new Intent(GalvestonApplication.getInstance(), ClipsUpdateService.class));
    }



}
