/*
 * Sits between a Feed and a RecyclerView. Item count, view types and binding read the feed's
 * current content by position, while view creation is keyed by the view type alone. The
 * constructor subscribes to both the feed and the view adapter. cleanUp detaches from the feed and
 * cleans the feed up, and reload and load-more requests go straight to the feed.
 */
package com.welvotec.library.feeds;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView.Adapter showing a feed through a view adapter. Every feed event refreshes the
 * list and is passed on to the change listeners; taps in the view adapter reach them as
 * feedAdapterViewForContentWasTapped.
 */
public class RecyclerViewFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Feed.FeedChangeListener<Object> {

    public interface RecyclerViewFeedAdapterChangeListener {
        void feedAdapterDidStartReload(RecyclerViewFeedAdapter adapter);
        void feedAdapterDidFinishReload(RecyclerViewFeedAdapter adapter);
        void feedAdapterDidFailReload(RecyclerViewFeedAdapter adapter);
        void feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter adapter);
        void feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter adapter);
        void feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter adapter);
        void feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter adapter, Object content);
    }

    private Feed<Object> feed;
    private RecyclerViewFeedViewAdapter<Object> viewAdapter;
    /**
     * These are the adapter's own listeners, separate from the feed's, and they get adapter-level
     * events and taps.
     */
    private List<RecyclerViewFeedAdapterChangeListener> changeListeners = new ArrayList<>();

    public RecyclerViewFeedAdapter(Feed<Object> feed, RecyclerViewFeedViewAdapter<Object> viewAdapter) {
        this.feed = feed;
        this.viewAdapter = viewAdapter;

        // From here on the feed's listener list holds this adapter, until cleanUp removes it.
        feed.addFeedChangeListener(this);
        // Each tap the view adapter reports is sent again to every listener registered at tap
        // time, with this adapter as the sender.
        viewAdapter.addListener(content -> {
            for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
                changeListener.feedAdapterViewForContentWasTapped(this, content);
            }
        });
    }

    public void reloadFeed() {
        feed.reload();
    }

    public void loadMoreFeed() {
        feed.loadMore();
    }

    /**
     * Stops following the feed and cleans it up.
     */
    public void cleanUp() {
        feed.removeFeedChangeListener(this);
        // The feed must not be used after this, so the adapter should not be asked for items
        // again.
        feed.cleanUp();
    }

    public void addChangeListener(RecyclerViewFeedAdapterChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(RecyclerViewFeedAdapterChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    // RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // Counts the feed's content as it is now, so a TransformedFeed's extra cells, such as the
        // load-more cell, are counted too.
        return feed.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is decided from the item itself, so the same position can change type
        // after the content changes.
        return viewAdapter.getItemViewType(feed.getContent().get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the view type reaches the view adapter here, so it must be able to build a holder
        // from the type alone.
        return viewAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view adapter gets the content, not the position, and binds it to a holder created
        // for that content's type.
        viewAdapter.onBindViewHolder(holder, feed.getContent().get(position));
    }

    // Feed.FeedChangeListener

    @Override
    public void feedDidStartReload(Feed<Object> feed) {
        notifyDataSetChanged();
        for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
            changeListener.feedAdapterDidStartReload(this);
        }
    }

    @Override
    public void feedDidFinishReload(Feed<Object> feed) {
        notifyDataSetChanged();
        for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
            changeListener.feedAdapterDidFinishReload(this);
        }
    }

    @Override
    public void feedDidFailReload(Feed<Object> feed) {
        notifyDataSetChanged();
        for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
            changeListener.feedAdapterDidFailReload(this);
        }
    }

    @Override
    public void feedDidStartLoadMore(Feed<Object> feed) {
        // Refreshing on a start event lets a LoadMoreTransformer cell, whose state has just become
        // Loading, be bound again.
        notifyDataSetChanged();
        for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
            changeListener.feedAdapterDidStartLoadMore(this);
        }
    }

    @Override
    public void feedDidFinishLoadMore(Feed<Object> feed) {
        notifyDataSetChanged();
        for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
            changeListener.feedAdapterDidFinishLoadMore(this);
        }
    }

    @Override
    public void feedDidFailLoadMore(Feed<Object> feed) {
        notifyDataSetChanged();
        for (RecyclerViewFeedAdapterChangeListener changeListener : changeListeners) {
            changeListener.feedAdapterDidFailLoadMore(this);
        }
    }

    @Override
    public void feedDidUpdateContent(Feed<Object> feed) {
        // Content updates refresh the list but reach no adapter listener, because the listener
        // interface has no matching method.
        notifyDataSetChanged();
    }
}
