/*
 * Builds the live-show cell for TicketSegment feed items. The holder looks up the title,
 * description, listen-live text and image views once. Each bind then fills in the segment name, a
 * description built from a string resource plus the segment's local time, and artwork loaded
 * through Picasso. A tap anywhere on the cell calls the ListenLiveButtonTappedListener supplied at
 * construction instead of the base class's tap notification, so the segment is not passed on. The
 * cell_live_show layout id is the only view type this adapter reports and binds.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class LiveShowViewAdapter extends RecyclerViewFeedViewAdapter {

    public static class LiveShowViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout liveShowView;
        public TextView segmentTitleTextView;
        public TextView segmentDescriptionTextView;
        public TextView liveShowViewListenLiveTextView;
        public ImageView segmentImageView;

        public int imageWidth;
        public int imageHeight;

        /**
         * Views are found once per holder so that binds avoid repeated findViewById calls. The
         * title typeface is set here too, since it does not depend on the segment.
         */
        public LiveShowViewHolder(LinearLayout liveShowView) {
            super(liveShowView);

            this.liveShowView = liveShowView;
            this.segmentTitleTextView = liveShowView.findViewById(R.id.live_show_view_segment_title);
            this.segmentDescriptionTextView = liveShowView.findViewById(R.id.live_show_view_segment_description);
            this.liveShowViewListenLiveTextView = liveShowView.findViewById(R.id.live_show_view_listen_live_text);
            this.segmentImageView = liveShowView.findViewById(R.id.live_show_view_image);

            this.segmentTitleTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());

            // The image size is read from the inflated layout params rather than the measured
            // size, so it is known before layout. It is then reused to resize every image this
            // holder loads.
            ViewGroup.LayoutParams lp = this.segmentImageView.getLayoutParams();
            this.imageWidth = lp.width;
            this.imageHeight = lp.height;
        }

    }

    public interface ListenLiveButtonTappedListener {
        void listenLiveButtonTapped();
    }

    /**
     * May be null; the click handler checks for that before calling it.
     */
    private ListenLiveButtonTappedListener listenLiveButtonTappedListener;

    public LiveShowViewAdapter(ListenLiveButtonTappedListener listenLiveButtonTappedListener) {
        this.listenLiveButtonTappedListener = listenLiveButtonTappedListener;
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof TicketSegment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout liveShowView = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_live_show, parent, false);
        return new LiveShowViewHolder(liveShowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final Object content) {
        if (content instanceof TicketSegment && viewHolder instanceof LiveShowViewHolder) {
            TicketSegment segment = (TicketSegment) content;
            LiveShowViewHolder liveShowViewHolder = (LiveShowViewHolder) viewHolder;

            liveShowViewHolder.segmentTitleTextView.setText(segment.getSegmentName());

            String segmentDescriptionTextMask = GalvestonApplication.getInstance().getString(R.string.galveston_fullscreen_player_info_default);
            // With a mask "A" and a local time "7:00 PM", this yields "A • 7:00 PM".
            liveShowViewHolder.segmentDescriptionTextView.setText(String.format(Locale.US, "%s \u2022 %s", segmentDescriptionTextMask, segment.getSegmentLocalTime()));

            // Segment Image
            if (segment.hasImageURL()) {
                Picasso.get()
                        .load(segment.getImageURLString())
                        .placeholder(R.drawable.show_artwork_placeholder)
                        .resize(liveShowViewHolder.imageWidth, liveShowViewHolder.imageHeight)
                        .into(liveShowViewHolder.segmentImageView);
            } else {
                // Without a URL, the placeholder is still loaded through Picasso into the same
                // view. This replaces any earlier request for this recycled image view, so old
                // artwork cannot arrive late.
                Picasso.get()
                        .load(R.drawable.show_artwork_placeholder)
                        .resize(liveShowViewHolder.imageWidth, liveShowViewHolder.imageHeight)
                        .into(liveShowViewHolder.segmentImageView);
            }

            // Re-set on each bind; it does not capture the segment, so every cell triggers the
            // same callback.
            liveShowViewHolder.liveShowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenLiveButtonTappedListener != null) {
                        listenLiveButtonTappedListener.listenLiveButtonTapped();
                    }
                }
            });
        }
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_live_show;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_live_show;
    }
}
