/*
 * Keeps its own content as the transformer's output for the inner feed's content. That output is
 * computed in the constructor and again after each finished reload, finished load-more, content
 * update or transformer signal. Start and fail events pass through without a transform, so the
 * content stays as last computed. The constructor links feed and transformer both ways, so the
 * transformer can call back.
 */
package com.welvotec.library.feeds;

/**
 * A feed showing another feed's content passed through a FeedTransformer.
 *
 * Reload and load-more go to the inner feed; its events come back out with this feed as sender,
 * after the content was transformed again where it may have changed. cleanUp also cleans up the
 * inner feed and the transformer.
 */
public class TransformedFeed<O, T> extends Feed<T> implements Feed.FeedChangeListener<O> {

    private Feed<O> feed;
    protected FeedTransformer<O, T> feedTransformer;

    public TransformedFeed(Feed<O> feed, FeedTransformer<O, T> feedTransformer) {
        this.feed = feed;
        this.feedTransformer = feedTransformer;
        // Must be set before any signal can arrive, since signalContentChanged goes through this
        // field.
        feedTransformer.transformedFeed = this;

        // Content is computed before subscribing, so getContent already reflects the inner feed
        // before any event arrives.
        transformContent();
        feed.addFeedChangeListener(this);
    }

    private void transformContent() {
        // Replaces the list reference instead of editing it. A transformer may return the original
        // list itself, as LoadMoreTransformer does for empty content.
        content = feedTransformer.transformedContentForOriginalContent(feed.getContent());
    }

    /**
     * Package-private, so it is reached through FeedTransformer.signalContentChanged.
     */
    void transformerContentDidChange() {
        transformContent();
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidUpdateContent(this);
        }
    }

    @Override
    public void reload() {
        // The start event comes back through feedDidStartReload once the inner feed announces it;
        // this feed does not announce it itself.
        feed.reload();
    }

    @Override
    public void loadMore() {
        feed.loadMore();
    }

    @Override
    public boolean isReloading() {
        return feed.isReloading();
    }

    @Override
    public boolean isLoadingMore() {
        return feed.isLoadingMore();
    }

    @Override
    public void cleanUp() {
        // Unsubscribing first means that events the inner feed sends during its own cleanUp no
        // longer reach this feed.
        feed.removeFeedChangeListener(this);
        feed.cleanUp();
        feedTransformer.cleanUp();
    }

    // Feed.FeedChangeListener

    @Override
    public void feedDidStartReload(Feed<O> feed) {
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidStartReload(this);
        }
    }

    @Override
    public void feedDidFinishReload(Feed<O> feed) {
        // The transform runs before the listeners are told, so a listener reading getContent sees
        // the new items.
        transformContent();
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidFinishReload(this);
        }
    }

    @Override
    public void feedDidFailReload(Feed<O> feed) {
        // There is no transform on failure; the content stays as it was before the attempt.
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidFailReload(this);
        }
    }

    @Override
    public void feedDidStartLoadMore(Feed<O> feed) {
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidStartLoadMore(this);
        }
    }

    @Override
    public void feedDidFinishLoadMore(Feed<O> feed) {
        transformContent();
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidFinishLoadMore(this);
        }
    }

    @Override
    public void feedDidFailLoadMore(Feed<O> feed) {
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidFailLoadMore(this);
        }
    }

    @Override
    public void feedDidUpdateContent(Feed<O> feed) {
        transformContent();
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidUpdateContent(this);
        }
    }
}
