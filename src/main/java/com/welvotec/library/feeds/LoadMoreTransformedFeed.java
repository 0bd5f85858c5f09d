/*
 * Wraps a feed in a TransformedFeed with a LoadMoreTransformer and keeps a typed handle on that
 * transformer. Each load event from the inner feed first sets the load-more cell's state, and only
 * then lets the base class transform the content and tell the listeners.
 */
package com.welvotec.library.feeds;

import com.welvotec.library.feeds.transformers.LoadMoreTransformer;

/**
 * A feed that ends its content with one LoadMoreTransformer.LoadMoreModel cell, whose state
 * follows the inner feed's loading of more content.
 */
public class LoadMoreTransformedFeed extends TransformedFeed<Object, Object> {

    private LoadMoreTransformer loadMoreTransformer;

    public LoadMoreTransformedFeed(Feed<Object> feed) {
        super(feed, new LoadMoreTransformer());
        // The cast holds because this constructor passed a LoadMoreTransformer to super just
        // before.
        this.loadMoreTransformer = (LoadMoreTransformer) this.feedTransformer;
    }

    @Override
    public void feedDidFinishReload(Feed<Object> feed) {
        // State is set before super runs, so the transform and the listener calls that follow
        // already see the new state.
        loadMoreTransformer.setCurrentState(LoadMoreTransformer.LoadMoreState.Idle);
        super.feedDidFinishReload(feed);
    }

    @Override
    public void feedDidStartLoadMore(Feed<Object> feed) {
        loadMoreTransformer.setCurrentState(LoadMoreTransformer.LoadMoreState.Loading);
        super.feedDidStartLoadMore(feed);
    }

    @Override
    public void feedDidFinishLoadMore(Feed<Object> feed) {
        loadMoreTransformer.setCurrentState(LoadMoreTransformer.LoadMoreState.Idle);
        super.feedDidFinishLoadMore(feed);
    }

    @Override
    public void feedDidFailLoadMore(Feed<Object> feed) {
        // TransformedFeed does not transform again on failure, but the shared model object already
        // carries the Failed state to the next bind.
        loadMoreTransformer.setCurrentState(LoadMoreTransformer.LoadMoreState.Failed);
        super.feedDidFailLoadMore(feed);
    }
}
