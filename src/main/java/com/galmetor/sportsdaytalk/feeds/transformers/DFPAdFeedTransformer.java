/*
 * Inserts ad cells from DFPAdServer between the Article and Gallery cells of a feed: optionally
 * one top ad before the first such cell, then one ad each time a content counter hits a configured
 * position, with the counter restarting every segment. Ads are cached by the list index they were
 * placed at, so a later transform reuses the same ad at the same index instead of requesting a new
 * one, until cleanUp releases them. The home section asks for section-feed ads; any other slug
 * asks for team-article ads for that slug.
 */
package com.galmetor.sportsdaytalk.feeds.transformers;

import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPAdServer;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.welvotec.library.feeds.FeedTransformer;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DFPAdFeedTransformer extends FeedTransformer {
    /**
     * Keyed by the index an ad was inserted at in the transformed list; created on the first
     * non-empty transform and emptied, not nulled, by cleanUp.
     */
    private HashMap<Integer, DFPAd> cachedAds;
    private String sectionSlug;


    public DFPAdFeedTransformer(String sectionSlug) {
        this.sectionSlug = sectionSlug;
    }


    @Override
    public List transformedContentForOriginalContent(List originalContent) {
        // If there is no content, bail
        if (originalContent.isEmpty()) { return originalContent; }

        if (cachedAds == null) { cachedAds = new HashMap<>(); }

        // Create a working copy
        ArrayList transformedContent = new ArrayList(originalContent);
        // adCounter is the ad slot number passed to DFPAdServer; cellCounter counts content cells
        // within the current segment, starting at 1.
        int adCounter = 1;
        int cellCounter = 1;

        // See if a top ad should be included
        if (AppConfig.INSTANCE.shouldShowTopAdInSectionFeed() && AppConfig.INSTANCE.shouldShowTopAdInSectionFeedDebug()) {
            // Ad index 0 stays free unless a top ad is actually placed
            adCounter = 0;
            for (int i = 0; i < transformedContent.size(); i++) {
                Object obj = transformedContent.get(i);
                if (obj instanceof Article || obj instanceof Gallery) {
                    // CHeck the cache for an existing top ad
                    DFPAd ad = cachedAds.get(i);
                    if (ad != null) {
                        transformedContent.add(i, ad);
                    }
                    else {
                        if (sectionSlug.equals("home")) {
                            ad = DFPAdServer.getAdForSectionFeed(0);
                        }
                        else {
                            ad = DFPAdServer.getAdForTeamArticlesFeed(0, sectionSlug);
                        }
                        // Add it to the feed and cache
                        transformedContent.add(i, ad);
                        cachedAds.put(i, ad);
                    }
                    adCounter = 1;
                    // No need in looking for more ads
                    break;
                }
            }
        }

        int adInsertionSegmentLength = AppConfig.INSTANCE.getAdInsertionSegmentLength();
        int adPosition = AppConfig.INSTANCE.getSectionFeedDFPAdPosition();
        for (int i = 0; i < transformedContent.size(); i++) {
            Object obj = transformedContent.get(i);
            if (obj instanceof Article || obj instanceof Gallery) {
                // The ad goes in just above every (adPosition+1)th content cell; with adPosition
                // 3, cellCounter is 4 on the fourth content cell, so the ad lands directly above
                // it.
                if (cellCounter % (adPosition + 1) == 0) {
                    DFPAd ad = cachedAds.get(i);
                    if (ad != null) {
                        transformedContent.add(i, ad);
                    }
                    else {
                        if (sectionSlug.equals("home")) {
                            ad = DFPAdServer.getAdForSectionFeed(adCounter++);
                        } else {
                            ad = DFPAdServer.getAdForTeamArticlesFeed(adCounter++, sectionSlug);
                        }
                        transformedContent.add(i, ad);
                        cachedAds.put(i, ad);
                    }
                    // The content cell now follows the ad; step onto it so it is counted once.
                    i++;
                }

                cellCounter++;

                // The count restarts per segment; with segment length 10 and adPosition 3, ads
                // fire at counts 4 and 8, then the counter goes from 9 to 10 and resets to 1.
                if (cellCounter >= adInsertionSegmentLength) {
                    cellCounter = 1;
                }
            }
        }

        return transformedContent;
    }


    @Override
    public void cleanUp() {
        if (cachedAds != null) {
            Log.d("Cleaning up feed ads");
            // Each cached ad gets its own cleanup before the map is cleared, so the next transform
            // requests fresh ads.
            for (Integer key : cachedAds.keySet()) {
                cachedAds.get(key).cleanup();
            }
            cachedAds.clear();
        }
    }
}
