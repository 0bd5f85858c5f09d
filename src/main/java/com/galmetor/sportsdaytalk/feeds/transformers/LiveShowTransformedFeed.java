/*
 * Wraps a feed with a LiveShowTransformer and, on each reload, also requests the current radio
 * schedule after calling the parent reload.
 */
package com.galmetor.sportsdaytalk.feeds.transformers;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.welvotec.library.feeds.Feed;
import com.welvotec.library.feeds.TransformedFeed;

public class LiveShowTransformedFeed extends TransformedFeed {

    public LiveShowTransformedFeed(Feed feed) {
        super(feed, new LiveShowTransformer());
    }

    @Override
    public void reload() {
        super.reload();

        // Reload the current schedule
        APIManager.loadRadioScheduleNow();
    }
}
