/*
 * Shows the current schedule segment's artwork in a carousel page and redraws it when the schedule
 * update service reports completion. onStart registers with APIUpdateStatusReceiver and draws the
 * image right away, and onStop unregisters, so refreshes happen only while the fragment is
 * started. Picasso loads the image with rounded corners, fitted and centered inside the view, and
 * shows a placeholder until it arrives.
 */
package com.galmetor.sportsdaytalk.fragments.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Shows the image associated with the current schedule segment.  This image is loaded from
 * the segment's imageURLString property.
 */

public class CarouselSegmentImageFragment extends Fragment implements APIUpdateStatusReceiver.APIUpdateHandler {
    private ImageView segmentImageView;
    /**
     * Radius given to RoundedCornersTransformation, which is built with a margin of 0.
     */
    private static final int IMAGE_CORNER_RADIUS = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_carousel_segment_image, container, false);
        segmentImageView = layout.findViewById(R.id.carousel_segment_image_view);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        APIUpdateStatusReceiver.getInstance().addHandler(this);
        updateSegmentImage();
    }

    @Override
    public void onStop() {
        super.onStop();
        APIUpdateStatusReceiver.getInstance().removeHandler(this);
    }

    @Override
    public Class[] getAssociatedServices() {
        // Names ScheduleUpdateService as the service whose status broadcasts are sent to
        // handleStatus.
        return new Class[]{ScheduleUpdateService.class};
    }

    @Override
    public void handleStatus(String status, String info, Bundle bundle) {
        // Only a case-insensitive match with APIManager.Completed redraws the image, and every
        // other status is ignored.
        if (status.equalsIgnoreCase(APIManager.Completed)) {
            updateSegmentImage();
        }
    }

    private void updateSegmentImage() {
        TicketSegment currentSegment = ScheduleHelper.getCurrentSegment();

        // When there is no current segment, the view keeps the image it already shows.
        if (currentSegment != null) {
            // fit() waits until the view has been measured before it resizes the image, and the
            // placeholder drawable stays in view until the download finishes.
            Picasso.get().load(currentSegment.getImageURLString())
                    .transform(new RoundedCornersTransformation(IMAGE_CORNER_RADIUS, 0))
                    .placeholder(R.drawable.show_artwork_placeholder)
                    .fit()
                    .centerInside()
                    .into(segmentImageView);
        }
    }
}
