/*
 * Shows DFPAd items in feed cells inflated from cell_dfp_ad_layout, whose root must be a
 * DFPAdCellView. The layout id is both the view type returned by getItemViewType and the only one
 * canBindViewType accepts. Each bind hands the ad the debug listener given at construction, which
 * may be null, and then gives the ad to the cell.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.views.DFPAdCellView;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;

import javax.annotation.Nullable;

public class DFPAdViewAdapter extends RecyclerViewFeedViewAdapter {

    public static class DFPAdViewHolder extends RecyclerView.ViewHolder {

        public DFPAdViewHolder(DFPAdCellView dfpAdCellView) {
            super(dfpAdCellView);
        }
    }

    private DFPAd.DFPAdDebugListener dfpAdDebugListener;

    public DFPAdViewAdapter(@Nullable DFPAd.DFPAdDebugListener adDebugListener) {
        this.dfpAdDebugListener = adDebugListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DFPAdCellView dfpAdCellView = (DFPAdCellView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_dfp_ad_layout, parent, false);

        return new DFPAdViewHolder(dfpAdCellView);
    }

    /**
     * There are no type checks here: content must be a DFPAd and the holder's itemView a
     * DFPAdCellView, or the casts throw ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object content) {
        DFPAdCellView adCellView = (DFPAdCellView)viewHolder.itemView;
        DFPAd dfpAd = (DFPAd)content;

        // The listener is stored on the ad itself, so every ad bound here carries this adapter's
        // listener, null included.
        dfpAd.setDfpAdDebugListener(this.dfpAdDebugListener);
        adCellView.setDFPAd(dfpAd);
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof DFPAd;
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_dfp_ad_layout;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_dfp_ad_layout;
    }
}
