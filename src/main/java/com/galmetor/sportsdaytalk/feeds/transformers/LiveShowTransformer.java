package com.galmetor.sportsdaytalk.feeds.transformers;

import android.os.Bundle;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.welvotec.library.feeds.FeedTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the currently playing show segment at the top of the feed. Completed schedule updates can
 * trigger a refresh.
 */
public class LiveShowTransformer extends FeedTransformer implements APIUpdateStatusReceiver.APIUpdateHandler {
    private TicketSegment currentSegment;


    public LiveShowTransformer() {
        super();

        // Registered with a shared receiver. cleanUp must run so the receiver stops referencing
        // this transformer.
        APIUpdateStatusReceiver.getInstance().addHandler(this);
    }


    @Override
    public List transformedContentForOriginalContent(List originalContent) {
        // If there is no content, then return the original content
        if (originalContent.size() <= 0) { return originalContent; }

        // Find the current show segment
        currentSegment = ScheduleHelper.getCurrentSegment();

        // If there is no current segment, then do nothing
        if (currentSegment == null) { return originalContent; }

        // Add the stream segment to the top of the stream
        ArrayList highlightsArray = new ArrayList(originalContent);
        // currentSegment is kept so that handleStatus can tell whether the live segment has
        // changed since this transform.
        highlightsArray.add(0, currentSegment);

        return highlightsArray;
    }


    @Override
    public void cleanUp() {
        // Remove the observer
        APIUpdateStatusReceiver.getInstance().removeHandler(this);
    }

    // APIUpdateHandler
    @Override
    public Class[] getAssociatedServices() {
        return new Class[] { ScheduleUpdateService.class };
    }

    @Override
    public void handleStatus(String action, String category, Bundle data) {
        // Only completed updates are handled. Every other action is ignored.
        if (action.equals(APIManager.Completed)) {
            // Make sure there is change in the contents
            if (currentSegment != null) {
                // If nothing was shown yet, currentSegment is null, so this check is skipped and a
                // change is always signalled.
                TicketSegment liveSegment = ScheduleHelper.getCurrentSegment();
                if (currentSegment.hasSameContentAs(liveSegment)) { return; }

            }

            signalContentChanged();
        }
    }
}
