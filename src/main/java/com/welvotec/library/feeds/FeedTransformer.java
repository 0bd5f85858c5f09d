package com.welvotec.library.feeds;

import java.util.List;

/**
 * Turns the content of one feed into the content a TransformedFeed shows, for example by
 * inserting extra items.
 */
public abstract class FeedTransformer<O, T> {

    /**
     * The feed that shows this transformer's output; set by TransformedFeed.
     */
    TransformedFeed<O, T> transformedFeed;

    public abstract List<T> transformedContentForOriginalContent(List<O> originalContent);

    /**
     * Releases what the transformer holds.
     */
    public void cleanUp() {
    }

    /**
     * Call when the transformed content would differ for the same original content; the feed then
     * transforms again and tells its listeners.
     */
    public void signalContentChanged() {
        transformedFeed.transformerContentDidChange();
    }
}
