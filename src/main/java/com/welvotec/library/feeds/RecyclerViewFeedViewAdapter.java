/*
 * Base for the cell builders used by the feed adapters. acceptsContent and canBindViewType let a
 * caller choose an adapter by item or by view type. Tap listeners collect in a list that
 * subclasses notify.
 */
package com.welvotec.library.feeds;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and binds the cells for the feed content it accepts. Subclasses call
 * notifyListenersViewWasTappedForContent when a cell is tapped.
 */
public abstract class RecyclerViewFeedViewAdapter<T> {

    public interface RecyclerViewFeedViewAdapterListener<T> {
        void viewWasTappedForContent(T content);
    }

    /**
     * Kept in the order they were added; each tap goes to every listener.
     */
    private List<RecyclerViewFeedViewAdapterListener<T>> listeners = new ArrayList<>();

    public abstract boolean acceptsContent(Object content);

    public abstract int getItemViewType(T content);

    /**
     * Must agree with getItemViewType. RecyclerViewMultiFeedViewAdapter sends holder creation to
     * the first adapter that claims a type, so two adapters claiming the same type would mix up
     * cells.
     */
    public abstract boolean canBindViewType(int viewType);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, T content);

    public void addListener(RecyclerViewFeedViewAdapterListener<T> listener) {
        listeners.add(listener);
    }

    protected void notifyListenersViewWasTappedForContent(T content) {
        for (RecyclerViewFeedViewAdapterListener<T> listener : listeners) {
            listener.viewWasTappedForContent(content);
        }
    }
}
