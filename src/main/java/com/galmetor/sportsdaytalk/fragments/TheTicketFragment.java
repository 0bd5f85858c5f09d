/*
 * Shows the current radio schedule as a scrolling list: a header image with a listen-live button,
 * a header row, one row per segment of today's show (or yesterday's, when today has none), then a
 * clips button and a drops button. The fragment registers with APIUpdateStatusReceiver while
 * started; each Completed status rebuilds the list when the show has changed, and each Failed
 * status shows an error snackbar with a retry action. The nested adapter maps list positions to
 * row types from the segment count, and its button rows hand navigation back to MainActivity.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.config.ThemeHelper;
import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.models.radio.Show;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.Objects;

// Controller for The Ticket schedule information

public class TheTicketFragment extends GalvestonFragment implements APIUpdateStatusReceiver.APIUpdateHandler {

    private RecyclerView recyclerView;
    /**
     * Only ever assigned a TheTicketScheduleFeedAdapter, which the cast in updateViewWithData
     * relies on; null means no list has been built for the current view yet.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds only an indefinite error snackbar, so a later successful load, the retry action or
     * onStop can clear it; short snackbars dismiss themselves and are never stored.
     */
    private Snackbar showErrorSnackbar;

    /**
     * Toolbar setup for this tab: a string-resource title, no image, no back button, the bottom
     * bar shown and no action button.
     */
    @Override
    public String getToolbarTitle(Context context) {
        return context.getResources().getString(R.string.galveston_the_ticket_title);
    }

    @Nullable
    @Override
    public Drawable getToolbarImage(Context context) {
        return null;
    }

    @Override
    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public boolean shouldShowBottomBar() {
        return true;
    }

    @Override
    public int actionButtonId() {
        return NO_ACTIVITY_BUTTON_ID;
    }

    // Lifecycle Methods and Overrides

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ticket_tab, container, false);
        recyclerView = view.findViewById(R.id.ticket_feed_recycler_view);
        // Keeps up to 20 off-screen rows bound, so a long segment list scrolls back without
        // rebinding them.
        recyclerView.setItemViewCacheSize(20);
        // A layout manager serves one list only, and an adapter kept from an earlier view would
        // never reach this new list, so both start anew with each view.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = null;
        // Logged each time the view is inflated, not once per fragment instance.
        AnalyticsEvent.TicketTab().open().log();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers before the first refresh, so a status that arrives while the fragment is
        // started reaches handleStatus.
        APIUpdateStatusReceiver.getInstance().addHandler(this);
        updateViewWithData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops status callbacks while the fragment is not visible and drops any indefinite
        // snackbar, so a stale error is not left on screen.
        APIUpdateStatusReceiver.getInstance().removeHandler(this);
        if (showErrorSnackbar != null) {
            showErrorSnackbar.dismiss();
            showErrorSnackbar = null;
        }
    }

    @Override
    public Class[] getAssociatedServices() {
        return new Class[]{ScheduleUpdateService.class};
    }

    // Private Methods and Overrides

    @Override
    public void handleStatus(String status, @NonNull String operation, Bundle data) {
        // Statuses other than Completed and Failed are ignored; a Completed status both refreshes
        // the list and removes any indefinite error snackbar.
        if (status.equalsIgnoreCase(APIManager.Completed)) {
            updateViewWithData();
            if (showErrorSnackbar != null) {
                showErrorSnackbar.dismiss();
                showErrorSnackbar = null;
            }
        } else if (status.equalsIgnoreCase(APIManager.Failed)) {
            displayErrorSnackBar();
        }
    }

    /**
     * With no schedule loaded yet, the existing adapter, or none, is left in place until a later
     * Completed status calls here again.
     */
    private void updateViewWithData() {
        Schedule schedule = ScheduleHelper.getCurrentSchedule();
        if (schedule == null) {
            return;
        }

        // Falls back to yesterday's show when today has none; the result may still be null, which
        // yields a one-row list.
        Show show = schedule.getShowForToday();
        if (show == null) {
            show = schedule.getShowForYesterday();
        }

        // Replaces the adapter only for a new view (adapter reset to null) or a different show by
        // Objects.equals, so repeated Completed statuses for the same show keep the current rows
        // and scroll position.
        if (adapter == null || !Objects.equals(show, ((TheTicketScheduleFeedAdapter) adapter).getShow())) {
            adapter = new TheTicketScheduleFeedAdapter(show);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Picks the message from network state and the duration from how much of the list is already
     * showing.
     */
    private void displayErrorSnackBar() {
        String action = getActivity().getString(R.string.galveston_api_error_action);
        String message = getActivity().getString(R.string.galveston_api_error_no_connection);

        // With a network available, the failure is reported as a schedule error rather than as no
        // connection.
        if (APIManager.isNetworkAvailable()) {
            message = getActivity().getString(R.string.galveston_the_ticket_schedule_error);
        }

        int snackbarDuration = Snackbar.LENGTH_INDEFINITE;

        // More than one row means a show is loaded (at least 4 rows), so a short notice is enough;
        // with no show the list has 1 row and the error stays until acted on.
        if (adapter != null && adapter.getItemCount() > 1) {
            snackbarDuration = Snackbar.LENGTH_SHORT;
        }

        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(), message, snackbarDuration)
                    .setAction(action, view -> {
                        APIManager.loadRadioScheduleNow();
                        showErrorSnackbar = null;
                    });

            ThemeHelper.themeSnackbar(getActivity(), snackbar);

            snackbar.show();
            // Same test as the duration choice, so exactly the indefinite snackbars are stored for
            // later dismissal.
            if (adapter == null || adapter.getItemCount() <= 1) {
                showErrorSnackbar = snackbar;
            }
        }
    }

    /** Primary adapter for the main ticket feed */

    private final class TheTicketScheduleFeedAdapter extends RecyclerView.Adapter<TheTicketScheduleFeedAdapter.ScheduleStaticItemViewHolder> {

        /**
         * Rows before and after the segments: positions 0 and 1 are the header image and header,
         * and the last two are the clips and drops buttons. For 3 segments there are 7 rows:
         * segments at 2, 3 and 4, clips at 5, drops at 6.
         */
        private static final int NUM_ITEMS_BEFORE_SEGMENTS = 2;
        private static final int NUM_ITEMS_AFTER_SEGMENTS = 2;

        /**
         * View-type ids; the two header ids double as their fixed positions, which getItemViewType
         * and onBindViewHolder compare against directly.
         */
        private static final int SCHEDULE_ITEM_HEADER_IMAGE = 0;
        private static final int SCHEDULE_ITEM_HEADER = 1;
        private static final int SCHEDULE_ITEM_SEGMENT = 2;
        private static final int SCHEDULE_ITEM_PODCASTS = 3;
        private static final int SCHEDULE_ITEM_DROPS = 4;

        /**
         * Loaded once per adapter; left null when the fragment has no context, in which case the
         * buttons get a null background.
         */
        private Drawable clipsDrawable;
        private Drawable dropsDrawable;

        private Show show;

        TheTicketScheduleFeedAdapter(Show show) {
            this.show = show;
            if (getContext() != null) {
                clipsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_clips);
                dropsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_drops);
            }
        }

        public Show getShow() {
            return show;
        }

        @Override
        public ScheduleStaticItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v;
            // getItemViewType yields only these five types, so one branch matches each request;
            // the clips and drops rows share one layout and differ only in how they are bound.
            if (viewType == SCHEDULE_ITEM_HEADER_IMAGE) {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.the_ticket_schedule_header_image_layout, viewGroup, false);
                return new TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleHeaderImageViewHolder(v);
            }
            else if (viewType == SCHEDULE_ITEM_HEADER) {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.the_ticket_schedule_header_layout, viewGroup, false);
                return new TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleHeaderViewHolder(v);
            }
            else if (viewType == SCHEDULE_ITEM_SEGMENT) {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.the_ticket_schedule_segment_layout, viewGroup, false);
                return new TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleSegmentViewHolder(v);
            }
            else if (viewType == SCHEDULE_ITEM_PODCASTS) {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.the_ticket_schedule_image_button_layout, viewGroup, false);
                return new TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleImageButtonViewHolder(v);
            }
            else if (viewType == SCHEDULE_ITEM_DROPS) {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.the_ticket_schedule_image_button_layout, viewGroup, false);
                return new TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleImageButtonViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ScheduleStaticItemViewHolder holder, int position) {
            // With no show only position 0 exists, and its header image is left unbound.
            if (show == null) {
                return;
            }

            // The header image comes from the segment currently airing, per ScheduleHelper, not
            // from this show's segments; with no such segment or no image URL the view keeps
            // whatever it already shows.
            if (position == SCHEDULE_ITEM_HEADER_IMAGE) {
                TicketSegment ticketSegment = ScheduleHelper.getCurrentSegment();
                if (ticketSegment != null && ticketSegment.hasImageURL()) {
                    ((TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleHeaderImageViewHolder) holder).setHeaderImageURLString(ticketSegment.getImageURLString());
                }
            }
            else if (position == (NUM_ITEMS_BEFORE_SEGMENTS + show.getNumberOfSegments() + NUM_ITEMS_AFTER_SEGMENTS - 2)) {
                // Two positions before the end: bound as the clips button, the row typed
                // SCHEDULE_ITEM_PODCASTS.
                ScheduleImageButtonViewHolder viewHolder = (ScheduleImageButtonViewHolder) holder;
                viewHolder.updateButtonImage(clipsDrawable);
                viewHolder.updateWithTitles(R.string.galveston_the_ticket_clips_title, R.string.galveston_the_ticket_clips_subtitle);
                viewHolder.setOnClickListener(new TheTicketFragment.TheTicketScheduleFeedAdapter.TicketButtonListener(ClipsFragment.class));
            }
            else if (position == (NUM_ITEMS_BEFORE_SEGMENTS + show.getNumberOfSegments() + NUM_ITEMS_AFTER_SEGMENTS - 1)) {
                // Last position: the drops button.
                ScheduleImageButtonViewHolder viewHolder = (ScheduleImageButtonViewHolder) holder;
                viewHolder.updateButtonImage(dropsDrawable);
                viewHolder.updateWithTitles(R.string.galveston_the_ticket_drops_title, R.string.galveston_the_ticket_drops_subtitle);
                viewHolder.setOnClickListener(new TheTicketFragment.TheTicketScheduleFeedAdapter.TicketButtonListener(DropsFragment.class));
            }
            else if (position != SCHEDULE_ITEM_HEADER) {
                // Segment rows are offset by the two leading rows, so position 2 shows segment 0;
                // a null segment leaves the row's current text in place.
                TicketSegment segment = show.getTicketSegmentAtIndex(position - NUM_ITEMS_BEFORE_SEGMENTS);
                if (segment != null) {
                    ((TheTicketFragment.TheTicketScheduleFeedAdapter.ScheduleSegmentViewHolder) holder).updateWithSegment(segment);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 return before show is read, which is why the one-row list for a
            // null show works.
            if (position == SCHEDULE_ITEM_HEADER_IMAGE) {
                return SCHEDULE_ITEM_HEADER_IMAGE;
            }
            if (position == SCHEDULE_ITEM_HEADER) {
                return SCHEDULE_ITEM_HEADER;
            }
            if (position == (NUM_ITEMS_BEFORE_SEGMENTS + show.getNumberOfSegments() + NUM_ITEMS_AFTER_SEGMENTS - 2)) {
                return SCHEDULE_ITEM_PODCASTS;
            }
            if (position == (NUM_ITEMS_BEFORE_SEGMENTS + show.getNumberOfSegments() + NUM_ITEMS_AFTER_SEGMENTS - 1)) {
                return SCHEDULE_ITEM_DROPS;
            }
            // Every position between the header and the two buttons is a segment row.
            return SCHEDULE_ITEM_SEGMENT;
        }

        @Override
        public int getItemCount() {
            // With a show, 2 + segments + 2 rows; with 0 segments the header and header rows are
            // followed directly by clips at 2 and drops at 3.
            if (show != null) {
                return NUM_ITEMS_BEFORE_SEGMENTS + show.getNumberOfSegments() + NUM_ITEMS_AFTER_SEGMENTS;
            } else {
                // A single row keeps the header image and its listen-live button visible while no
                // show is known.
                return 1;
            }
        }

        /** Base view holder for all feed items */
        class ScheduleStaticItemViewHolder extends RecyclerView.ViewHolder {
            ScheduleStaticItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        /** Header Image View Holder */
        private class ScheduleHeaderImageViewHolder extends ScheduleStaticItemViewHolder {
            private ImageView headerImageView;
            private Button listenLiveButton;

            ScheduleHeaderImageViewHolder(View itemView) {
                super(itemView);
                headerImageView = itemView.findViewById(R.id.ticket_image_view);
                listenLiveButton = itemView.findViewById(R.id.listen_live_button);
                listenLiveButton.setBackgroundResource(R.drawable.listen_live_button_ripple_effect);
                // Sets up the live stream only when a PlayerManager already exists, then opens the
                // fullscreen player either way and logs the tap.
                listenLiveButton.setOnClickListener(v -> {
                    if (PlayerManager.getPlayerManagerExists()) {
                        PlayerManager.getInstance().setUpLiveStream(false);
                    }
                    Intent intent = new Intent(getActivity(), FullscreenPlayerActivity.class);
                    startActivity(intent);
                    AnalyticsEvent.TicketTab().fullscreenPlayer().log();
                });
            }

            /**
             * Picasso shows the blurred placeholder until the image loads.
             */
            void setHeaderImageURLString(String urlString) {
                Picasso.get().load(urlString)
                        .placeholder(R.drawable.show_art_placeholder_blurred)
                        .into(headerImageView);
            }
        }

        /** Header View Holder */
        private class ScheduleHeaderViewHolder extends ScheduleStaticItemViewHolder {
            private TextView tastyTicketSegmentsTextView;

            ScheduleHeaderViewHolder(View itemView) {
                super(itemView);
                tastyTicketSegmentsTextView = itemView.findViewById(R.id.ticket_tasty_ticket_segments_text_view);
                // Only the fixed header text gets the custom font; the layout supplies its
                // content.
                tastyTicketSegmentsTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
            }
        }

        /** Segment View Holder - Used for populating the segment info */
        private class ScheduleSegmentViewHolder extends ScheduleStaticItemViewHolder {
            private TextView segmentTitleTextView;
            private TextView segmentTimeTextView;

            ScheduleSegmentViewHolder(View itemView) {
                super(itemView);
                segmentTitleTextView = itemView.findViewById(R.id.ticket_title_text_view);
                segmentTimeTextView = itemView.findViewById(R.id.ticket_time_text_view);
            }

            /**
             * Fills the title and the segment's local time text as TicketSegment provides them.
             */
            void updateWithSegment(TicketSegment segment) {
                segmentTitleTextView.setText(segment.getSegmentName());
                segmentTimeTextView.setText(segment.getSegmentLocalTime());
            }
        }

        /** Clips/Drops Button View Holder */
        private class ScheduleImageButtonViewHolder extends ScheduleStaticItemViewHolder {
            private ImageButton buttonImage;
            private TextView titleTextView;
            private TextView subtitleTextView;

            ScheduleImageButtonViewHolder(View itemView) {
                super(itemView);
                buttonImage = itemView.findViewById(R.id.button_image);
                titleTextView = itemView.findViewById(R.id.button_title_text_view);
                subtitleTextView = itemView.findViewById(R.id.button_subtitle_text_view);
                // Only the title uses the custom font; the subtitle keeps the layout's typeface.
                titleTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
            }

            /**
             * Takes string resource ids and resolves them through the fragment's context.
             */
            void updateWithTitles(int titleId, int subtitleId) {
                titleTextView.setText(getContext().getResources().getString(titleId));
                subtitleTextView.setText(getContext().getResources().getString(subtitleId));
            }

            /**
             * The drawable is set as the button's background, not its image.
             */
            void updateButtonImage(Drawable drawable) {
                buttonImage.setBackground(drawable);
            }

            /**
             * Clicks are taken on the image button only, not on the whole row.
             */
            public void setOnClickListener(@Nullable View.OnClickListener l) {
                buttonImage.setOnClickListener(l);
            }
        }

        /** Button Listener that switches between Clips and Drops fragments */
        private class TicketButtonListener implements View.OnClickListener {

            /**
             * The initial value is always replaced by the constructor argument.
             */
            private Class targetFragmentClass = DropsFragment.class;

            TicketButtonListener(Class targetFragment) {
                targetFragmentClass = targetFragment;
            }

            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MainActivity, which owns the switch to
                // the clips and drops screens.
                MainActivity mainActivity = (MainActivity) TheTicketFragment.this.getActivity();
                // Compared by class name; any target other than DropsFragment, ClipsFragment
                // included, opens the clips screen.
                if (targetFragmentClass.getName().equalsIgnoreCase(DropsFragment.class.getName())) {
                    mainActivity.showDropsFragment();
                    AnalyticsEvent.TicketTab().drops().log();
                } else {
                    mainActivity.showClipsFragment();
                    AnalyticsEvent.TicketTab().clips().log();
                }
            }
        }
    }
}
