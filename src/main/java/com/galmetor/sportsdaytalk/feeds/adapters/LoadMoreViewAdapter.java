/*
 * Shows the load-more footer for LoadMoreTransformer.LoadMoreModel items, as a FrameLayout holding
 * a progress bar. The only per-item state used is the model's currentState, which decides whether
 * the spinner is visible. The cell_load_more layout id is the single view type this adapter
 * reports and binds.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.feeds.transformers.LoadMoreTransformer;

public class LoadMoreViewAdapter extends RecyclerViewFeedViewAdapter {

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        /**
         * The layout root must be a FrameLayout containing cell_load_more_progress_bar, which is
         * looked up once here.
         */
        public LoadMoreViewHolder(FrameLayout loadMoreLayoutView) {
            super(loadMoreLayoutView);
            this.progressBar = loadMoreLayoutView.findViewById(R.id.cell_load_more_progress_bar);
        }
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof LoadMoreTransformer.LoadMoreModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout loadMoreView = (FrameLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_load_more, parent, false);
        return new LoadMoreViewHolder(loadMoreView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object content) {
        if (viewHolder instanceof LoadMoreViewHolder && content instanceof LoadMoreTransformer.LoadMoreModel) {
            LoadMoreTransformer.LoadMoreModel model = (LoadMoreTransformer.LoadMoreModel)content;
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder)viewHolder;

            // Failed hides the spinner with INVISIBLE, which keeps its space so the footer height
            // stays the same; every other state shows it. Both branches set visibility explicitly
            // because a recycled holder may still carry the previous state.
            if (model.currentState == LoadMoreTransformer.LoadMoreState.Failed) {
                loadMoreViewHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_load_more;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_load_more;
    }
}
