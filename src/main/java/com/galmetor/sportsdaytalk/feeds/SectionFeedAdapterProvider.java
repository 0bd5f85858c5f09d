package com.galmetor.sportsdaytalk.feeds;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.feeds.adapters.ArticleViewAdapter;
import com.galmetor.sportsdaytalk.feeds.adapters.DFPAdViewAdapter;
import com.galmetor.sportsdaytalk.feeds.adapters.GalleryViewAdapter;
import com.galmetor.sportsdaytalk.feeds.adapters.LiveShowViewAdapter;
import com.galmetor.sportsdaytalk.feeds.adapters.LoadMoreViewAdapter;
import com.galmetor.sportsdaytalk.feeds.adapters.NewsletterSignupViewAdapter;
import com.galmetor.sportsdaytalk.feeds.transformers.DFPAdTransformedFeed;
import com.galmetor.sportsdaytalk.feeds.transformers.GalleryFeedTransformer;
import com.galmetor.sportsdaytalk.feeds.transformers.LiveShowTransformedFeed;
import com.galmetor.sportsdaytalk.feeds.transformers.NewsletterSignupTransformer;
import com.welvotec.library.feeds.Feed;
import com.welvotec.library.feeds.LoadMoreTransformedFeed;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.feeds.RecyclerViewMultiFeedViewAdapter;
import com.welvotec.library.feeds.TransformedFeed;

import java.util.ArrayList;
import java.util.List;

public class SectionFeedAdapterProvider {

    /**
     * Create and return RecyclerViewFeedAdapter using the provided ArticleFeed and ViewAdapter factory.
     *
     * @param sectionSlug the slug of the section to fetch the appropriate feed for
     * @param liveShowHelper the ListenLiveButtonTappedListener
     * @param debugHelper A DFPAdDebugListener that will be informed when an ad is received.
     * @return RecyclerViewFeedAdapter
     */

    public static RecyclerViewFeedAdapter newSectionFeedAdapter(String sectionSlug, LiveShowViewAdapter.ListenLiveButtonTappedListener liveShowHelper, DFPAd.DFPAdDebugListener debugHelper){
        // The live show item is added only to the home section (a null slug falls back to it), and
        // only with a helper, as without one the view adapter has no LiveShowViewAdapter.
        boolean isHomeSlug = sectionSlug == null || sectionSlug.equals(AppConfig.INSTANCE.getHomeSectionSlug());
        RecyclerViewFeedAdapter feedAdapter = new RecyclerViewFeedAdapter(newSectionFeed(sectionSlug, isHomeSlug && liveShowHelper != null), newViewAdapter(liveShowHelper, debugHelper));
        return(feedAdapter);
    }

    protected static Feed newSectionFeed(String sectionSlug, boolean isHomeSlug){

        // fall back to the home section when no slug is given
        if(sectionSlug == null){
            sectionSlug = AppConfig.INSTANCE.getHomeSectionSlug();
        }

        // Each layer wraps the previous one: articles, then galleries, then the optional live
        // show, newsletter signup, optional ads, and load-more. Load-more is outermost so its item
        // follows the final list.
        Feed sectionFeed = new ArticleFeed(sectionSlug);
        Feed galleryTransformedFeed = new TransformedFeed(sectionFeed, new GalleryFeedTransformer(sectionSlug));

        Feed newsletterTransformedFeed;

        // add the live show feed for the home section only
        if (isHomeSlug) {
            Feed galvestonLiveShowFeed = new LiveShowTransformedFeed(galleryTransformedFeed);
            newsletterTransformedFeed = new TransformedFeed(galvestonLiveShowFeed, new NewsletterSignupTransformer());
        } else {
            newsletterTransformedFeed = new TransformedFeed(galleryTransformedFeed, new NewsletterSignupTransformer());
        }

        Context context = GalvestonApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The debug preference defaults to true, so ads are on unless the key is explicitly false.
        // newViewAdapter reads the same key and default. Both must agree, or ad items appear with
        // no DFPAdViewAdapter to render them.
        if (!sharedPreferences.getBoolean(context.getString(R.string.galveston_debug_show_ads_key), true)) {
            return(new LoadMoreTransformedFeed(newsletterTransformedFeed));
        } else {
            // Gets the resolved slug, which is the home slug when null was passed.
            DFPAdTransformedFeed dfpTransformedFeed = new DFPAdTransformedFeed(newsletterTransformedFeed, sectionSlug);
            return(new LoadMoreTransformedFeed(dfpTransformedFeed));
        }

    }

    /**
     * Builds no LiveShowViewAdapter, so pair it only with feeds built with isHomeSlug false.
     */
    protected static RecyclerViewFeedViewAdapter newViewAdapter(){
        return(newViewAdapter(null, null));
    }

    protected static RecyclerViewFeedViewAdapter newViewAdapter(DFPAd.DFPAdDebugListener debugHelper){
        return(newViewAdapter(null, debugHelper));
    }

    /**
     * Returns new ViewAdapter with added adapters, for use when rendering content.
     *
     * @param liveShowHelper the ListenLiveButtonTappedListener
     * @param debugHelper A DFPAdDebugListener that will be informed when an ad is received.
     * @return RecyclerViewFeedViewAdapter Configured view adapter
     */

    protected static RecyclerViewFeedViewAdapter newViewAdapter(LiveShowViewAdapter.ListenLiveButtonTappedListener liveShowHelper, DFPAd.DFPAdDebugListener debugHelper){

        List feedViewAdapters = new ArrayList<>();

        // Add the standard ViewAdapters.
        feedViewAdapters.add(new ArticleViewAdapter());
        feedViewAdapters.add(new NewsletterSignupViewAdapter());
        feedViewAdapters.add(new GalleryViewAdapter());
        feedViewAdapters.add(new LoadMoreViewAdapter());

        // Check if liveShowHelper passed in. If so, add LiveShowAdapter
        if (liveShowHelper != null) {
            // Live show items from a feed built with isHomeSlug true have a renderer only when a
            // helper is passed here.
            feedViewAdapters.add(new LiveShowViewAdapter(liveShowHelper));
        }

        Context context = GalvestonApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(context.getString(R.string.galveston_debug_show_ads_key), true)) {
            // Add DFPAdViewAdapter
            feedViewAdapters.add(new DFPAdViewAdapter(debugHelper));
        }

        RecyclerViewMultiFeedViewAdapter viewAdapter = new RecyclerViewMultiFeedViewAdapter<>(feedViewAdapters);
        return(viewAdapter);
    }

}
