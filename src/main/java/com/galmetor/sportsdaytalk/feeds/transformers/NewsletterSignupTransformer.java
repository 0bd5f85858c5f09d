package com.galmetor.sportsdaytalk.feeds.transformers;

import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.feeds.NewsletterModelProvider;
import com.galmetor.sportsdaytalk.models.newsletter.NewsletterModel;
import com.welvotec.library.feeds.FeedTransformer;

import java.util.ArrayList;
import java.util.List;

public class NewsletterSignupTransformer extends FeedTransformer {

    public NewsletterSignupTransformer() {
        super();
    }

    @Override
    public List transformedContentForOriginalContent(List originalContent) {
        // If there is no content, bail
        if (originalContent.isEmpty()) { return originalContent; }

        NewsletterModelProvider newsletterModelProvider = NewsletterModelProvider.getInstance();

        NewsletterModel model = newsletterModelProvider.getCurrentNewsletterModel();

        if (model == null) { return originalContent; }

        // The configured position is 1-based. For example, 5 becomes index 4. It must be at least
        // 1, or the insert index is negative.
        ArrayList transformedContent = new ArrayList<>(originalContent);

        // At what location in the stream should the signup be added
        int locationInFeed = AppConfig.INSTANCE.newsletterSignupCellPosition();
        // Subtract one as the index is 0 based
        locationInFeed--;

        // If the feed is short, then add the signup to the end
        if (originalContent.size() < locationInFeed) {
            // A feed shorter than the target index gets the signup at its end. A feed whose size
            // equals the index also ends up with it last, via the indexed add below.
            transformedContent.add(model);
            return transformedContent;
        }

        // Otherwise, it goes in the proposed location
        transformedContent.add(locationInFeed, model);

        return transformedContent;
    }


    @Override
    public void cleanUp() {

    }
}
