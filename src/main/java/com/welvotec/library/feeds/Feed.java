package com.welvotec.library.feeds;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of content that can be reloaded and extended, and that tells its FeedChangeListeners
 * when that happens.
 *
 * The base feed holds a fixed `content` list: reload and loadMore only announce their start.
 * Subclasses that fetch content override them and tell the listeners how each one ended.
 */
public class Feed<T> {

    public interface FeedChangeListener<T> {
        void feedDidStartReload(Feed<T> feed);
        void feedDidFinishReload(Feed<T> feed);
        void feedDidFailReload(Feed<T> feed);
        void feedDidStartLoadMore(Feed<T> feed);
        void feedDidFinishLoadMore(Feed<T> feed);
        void feedDidFailLoadMore(Feed<T> feed);
        void feedDidUpdateContent(Feed<T> feed);
    }

    protected List<FeedChangeListener<T>> feedChangeListeners = new ArrayList<>();

    protected List<T> content = new ArrayList<>();

    public List<T> getContent() {
        return content;
    }

    public int getCount() {
        return getContent().size();
    }

    /**
     * Tells the listeners that a reload started.
     */
    public void reload() {
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidStartReload(this);
        }
    }

    /**
     * Tells the listeners that loading more started.
     */
    public void loadMore() {
        for (FeedChangeListener<T> feedChangeListener : feedChangeListeners) {
            feedChangeListener.feedDidStartLoadMore(this);
        }
    }

    public boolean isReloading() {
        return false;
    }

    public boolean isLoadingMore() {
        return false;
    }

    /**
     * Releases what the feed holds. The feed must not be used afterwards.
     */
    public void cleanUp() {
    }

    public void addFeedChangeListener(FeedChangeListener<T> feedChangeListener) {
        feedChangeListeners.add(feedChangeListener);
    }

    public void removeFeedChangeListener(FeedChangeListener<T> feedChangeListener) {
        feedChangeListeners.remove(feedChangeListener);
    }
}
