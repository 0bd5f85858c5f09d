/*
 * Routes each call by asking its child adapters in list order. Calls about content go to the first
 * child whose acceptsContent is true, and calls about view types go to the first child whose
 * canBindViewType is true. Content or a type that no child matches throws
 * IllegalArgumentException. Every child gets a listener that sends its taps on to this adapter's
 * own listeners.
 */
package com.welvotec.library.feeds;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines view adapters: content and view types go to the first adapter that accepts them, and
 * taps in any of them are passed on to this adapter's listeners.
 */
public class RecyclerViewMultiFeedViewAdapter<T> extends RecyclerViewFeedViewAdapter<T> {

    /**
     * Order is priority: when more than one child accepts the same content or type, the earlier
     * one wins.
     */
    private List<RecyclerViewFeedViewAdapter<? super T>> viewAdapters = new ArrayList<>();

    public RecyclerViewMultiFeedViewAdapter(List<RecyclerViewFeedViewAdapter<? super T>> viewAdapters) {
        for (RecyclerViewFeedViewAdapter<? super T> viewAdapter : viewAdapters) {
            addViewAdapter(viewAdapter);
        }
    }

    public void addViewAdapter(RecyclerViewFeedViewAdapter<? super T> viewAdapter) {
        viewAdapters.add(viewAdapter);
        // Taps are hooked up when a child is added, so a child added after construction forwards
        // its taps too.
        forwardTaps(viewAdapter);
    }

    /**
     * A child only gets content from this adapter, so what it reports tapped is a T.
     */
    @SuppressWarnings("unchecked")
    private <C> void forwardTaps(RecyclerViewFeedViewAdapter<C> viewAdapter) {
        // The generic helper gives the child's element type a name, so a listener can be attached
        // to an adapter typed with a wildcard.
        viewAdapter.addListener(content -> notifyListenersViewWasTappedForContent((T) content));
    }

    private RecyclerViewFeedViewAdapter<? super T> viewAdapterForContent(T content) {
        for (RecyclerViewFeedViewAdapter<? super T> viewAdapter : viewAdapters) {
            if (viewAdapter.acceptsContent(content)) {
                return viewAdapter;
            }
        }
        // Reached when no child accepts the content; getItemViewType and onBindViewHolder both
        // depend on this lookup.
        throw new IllegalArgumentException("No view adapter accepts content: " + content);
    }

    private RecyclerViewFeedViewAdapter<? super T> viewAdapterForViewType(int viewType) {
        for (RecyclerViewFeedViewAdapter<? super T> viewAdapter : viewAdapters) {
            if (viewAdapter.canBindViewType(viewType)) {
                return viewAdapter;
            }
        }
        throw new IllegalArgumentException("No view adapter binds view type: " + viewType);
    }

    @Override
    public boolean acceptsContent(Object content) {
        for (RecyclerViewFeedViewAdapter<? super T> viewAdapter : viewAdapters) {
            if (viewAdapter.acceptsContent(content)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(T content) {
        // Content and view type are routed separately, so the child that chose this type must also
        // be the first to claim it in canBindViewType.
        return viewAdapterForContent(content).getItemViewType(content);
    }

    @Override
    public boolean canBindViewType(int viewType) {
        for (RecyclerViewFeedViewAdapter<? super T> viewAdapter : viewAdapters) {
            if (viewAdapter.canBindViewType(viewType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewAdapterForViewType(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, T content) {
        viewAdapterForContent(content).onBindViewHolder(viewHolder, content);
    }
}
