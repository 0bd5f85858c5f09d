/*
 * Prepends the TEAM_STANDINGS_SCHEDULE_ID marker string at index 0 of a copy of any non-empty
 * feed; empty feeds come back unchanged and there is nothing to clean up.
 */
package com.galmetor.sportsdaytalk.feeds.transformers;

import com.welvotec.library.feeds.FeedTransformer;

import java.util.ArrayList;
import java.util.List;

public class TeamScheduleStandingsButtonsTransformer extends FeedTransformer {
    /**
     * This string is itself the inserted list item, so consumers can match on this constant to
     * recognise the added entry.
     */
    public static final String TEAM_STANDINGS_SCHEDULE_ID = "team_standings_schedule_id";

    @Override
    public List transformedContentForOriginalContent(List originalContent) {
        // If there is no content, bail
        if (originalContent.isEmpty()) { return originalContent; }

        ArrayList transformedContent = new ArrayList(originalContent);

        transformedContent.add(0, TEAM_STANDINGS_SCHEDULE_ID);

        return transformedContent;
    }


    @Override
    public void cleanUp() {

    }

}
