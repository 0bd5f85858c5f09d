/*
 * Wraps a feed with a DFPAdFeedTransformer for the given section slug and keeps a typed reference
 * to it; reload completion is passed straight to the parent class.
 */
package com.galmetor.sportsdaytalk.feeds.transformers;

import com.welvotec.library.feeds.Feed;
import com.welvotec.library.feeds.TransformedFeed;

public class DFPAdTransformedFeed extends TransformedFeed {
    private DFPAdFeedTransformer adFeedTransformer;


    public DFPAdTransformedFeed(Feed feed, String sectionSlug) {
        super(feed, new DFPAdFeedTransformer(sectionSlug));

        this.adFeedTransformer = (DFPAdFeedTransformer)this.feedTransformer;
    }


    @Override
    public void feedDidFinishReload(Feed feed) {
        super.feedDidFinishReload(feed);
    }
}
