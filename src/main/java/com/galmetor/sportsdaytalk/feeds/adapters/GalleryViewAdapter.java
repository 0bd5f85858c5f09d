/*
 * Displays Gallery feed items in GalleryView cells inflated from cell_gallery. That layout id is
 * the single view type that getItemViewType returns and canBindViewType matches. On bind, the view
 * is configured from the gallery, and a click listener is installed that reports the tapped
 * gallery through notifyListenersViewWasTappedForContent.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.views.GalleryView;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;

public class GalleryViewAdapter extends RecyclerViewFeedViewAdapter {

    /**
     * Keeps a typed reference to the root view, so binding does not need to cast itemView.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public GalleryView galleryView;
        public GalleryViewHolder(GalleryView galleryView) {
            super(galleryView);
            this.galleryView = galleryView;
        }
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof Gallery;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GalleryView galleryView = (GalleryView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_gallery, parent, false);
        return new GalleryViewHolder(galleryView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final Object content) {
        // Both checks must pass; otherwise the bind does nothing and a recycled view keeps its
        // previous gallery and listener.
        if (content instanceof Gallery && viewHolder instanceof GalleryViewHolder) {
            final Gallery gallery = (Gallery)content;
            GalleryView galleryView = ((GalleryViewHolder)viewHolder).galleryView;
            galleryView.configureWithGalleryIfNeeded(gallery);
            // A new listener is created on each bind and captures the final gallery, so taps on a
            // reused cell name the gallery currently bound.
            galleryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListenersViewWasTappedForContent(gallery);
                }
            });
        }
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_gallery;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_gallery;
    }

}
