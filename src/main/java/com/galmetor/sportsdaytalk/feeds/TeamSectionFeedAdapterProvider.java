package com.galmetor.sportsdaytalk.feeds;

import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.feeds.adapters.TeamScheduleStandingsButtonsViewAdapter;
import com.galmetor.sportsdaytalk.feeds.transformers.TeamScheduleStandingsButtonsTransformer;
import com.galmetor.sportsdaytalk.models.Section;
import com.welvotec.library.feeds.Feed;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.feeds.RecyclerViewMultiFeedViewAdapter;
import com.welvotec.library.feeds.TransformedFeed;

public class TeamSectionFeedAdapterProvider {


    /**
     * Create and return RecyclerViewFeedAdapter using the provided SectionFeedAdapterProvider and ViewAdapter factory.
     *
     * @param section the section to fetch the appropriate feed for.
     * @param debugHelper A DFPAdDebugListener that will be informed when an ad is received.
     * @return RecyclerViewFeedAdapter
     */
    public static RecyclerViewFeedAdapter newTeamSectionFeedAdapter(Section section, DFPAd.DFPAdDebugListener debugHelper) {
        // isHomeSlug false leaves out the live show item, matching the view adapter below, which
        // gets no live show helper. A null slug is not allowed: it throws at the equalsIgnoreCase
        // check below.
        Feed sectionFeed = SectionFeedAdapterProvider.newSectionFeed(section.getSlug(), false);

        // "other-sports" gets no schedule and standings buttons. The same check in newViewAdapter
        // must stay identical so button items always have a view adapter.
        if(!section.getSlug().equalsIgnoreCase("other-sports")) {
            sectionFeed = new TransformedFeed(sectionFeed, new TeamScheduleStandingsButtonsTransformer());
        }

        return new RecyclerViewFeedAdapter(sectionFeed, newViewAdapter(section, debugHelper));
    }

    protected static RecyclerViewFeedViewAdapter newViewAdapter(Section section, DFPAd.DFPAdDebugListener debugHelper) {
        RecyclerViewFeedViewAdapter feedViewAdapter = SectionFeedAdapterProvider.newViewAdapter(debugHelper);

        // The cast holds only while SectionFeedAdapterProvider.newViewAdapter returns a
        // RecyclerViewMultiFeedViewAdapter.
        if(!section.getSlug().equalsIgnoreCase("other-sports")) {
            ((RecyclerViewMultiFeedViewAdapter)feedViewAdapter).addViewAdapter(new TeamScheduleStandingsButtonsViewAdapter(section));
        }

        return feedViewAdapter;
    }
}
