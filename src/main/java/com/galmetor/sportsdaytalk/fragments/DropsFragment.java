/*
 * Shows a list of audio drops below a header image, reading them from the local Realm database and
 * letting the user play, stop and share each one. The view is filled from stored data when it is
 * created, and a load is requested through APIManager at the same time. handleStatus rebuilds the
 * list on a completed status and shows a retry snackbar on a failed one. A nested adapter maps row
 * positions to drops with a one-row header offset, tracks the selected row, and drives the shared
 * DropPlayer so that the selected row's play button and share icon follow playback.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.config.ThemeHelper;
import com.galmetor.sportsdaytalk.models.radio.Drop;
import com.galmetor.sportsdaytalk.player.DropPlayer;
import com.galmetor.sportsdaytalk.services.DropsUpdateService;
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Registers as an API status handler only between onStart and onStop, so statuses that arrive
 * while the fragment is stopped are not applied to its views.
 */
public class DropsFragment extends GalvestonFragment implements APIUpdateStatusReceiver.APIUpdateHandler {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Always a DropsViewAdapter once onCreateView has run; displayErrorSnackBar casts it to read
     * the current drop list.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Holds a snackbar only when it was shown with indefinite duration for an empty list, so it
     * can be dismissed later; short snackbars are not kept.
     */
    private Snackbar errorSnackbar;

    @Override
    public String getToolbarTitle(Context context) {
        return context.getResources().getString(R.string.galveston_drops_title);
    }

    @Override
    public Drawable getToolbarImage(Context context) {
        return null;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public boolean shouldShowBottomBar() {
        return true;
    }

    @Override
    public int actionButtonId() {
        return NO_ACTIVITY_BUTTON_ID;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drops, container, false);

        recyclerView = view.findViewById(R.id.drops_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Stored drops are shown right away rather than after the load; if the store is empty, the
        // list starts with the header and a loading row until a completed status triggers a
        // refresh.
        APIManager.loadDrops();
        updateViewWithData();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        APIUpdateStatusReceiver.getInstance().addHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so the receiver does not keep
        // this fragment as a handler after it stops.
        APIUpdateStatusReceiver.getInstance().removeHandler(this);

        // Dismiss any visible error message snackbar
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
            errorSnackbar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Class[] getAssociatedServices() {
        return new Class[]{DropsUpdateService.class};
    }

    @Override
    public void handleStatus(String updateStatus, String requestType, Bundle data) {
        // requestType and data are not examined, so any completed or failed status from the
        // receiver refreshes or reports on this list; other status values are ignored.
        if ( updateStatus.equalsIgnoreCase(APIManager.Completed) ) {
            updateViewWithData();
            // Dismiss any visible error message snackbar
            if (errorSnackbar != null) {
                errorSnackbar.dismiss();
                errorSnackbar = null;
            }
        } else if ( updateStatus.equalsIgnoreCase(APIManager.Failed) ) {
            displayErrorSnackBar();
        }
    }

    private void updateViewWithData() {
        // Drops are copied out with copyFromRealm so the list stays usable after the instance is
        // closed below; live RealmResults cannot be read once their Realm is closed.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Drop> dropsFromRealm =
                realm.where(Drop.class)
                        .findAll();
        List<Drop> dropsFromRealmAsList =
                realm.copyFromRealm(dropsFromRealm);
        realm.close();

        // A fresh adapter replaces the old one on every refresh, which recomputes the selected row
        // from current playback and drops any earlier selection that is not playing.
        adapter = new DropsViewAdapter(dropsFromRealmAsList);
        recyclerView.setAdapter(adapter);
    }

    private void displayErrorSnackBar() {

        final String actionLabel = getString(R.string.galveston_api_error_action);
        final String networkUnavailableError = getString(R.string.galveston_api_error_no_connection);

        String whichMessage;
        // The message depends on connectivity at the time of failure: a general load error when
        // the network is up, and a no-connection message otherwise.
        if (APIManager.isNetworkAvailable()) {
            whichMessage = getString(R.string.galveston_drops_error);
        } else {
            whichMessage = networkUnavailableError;
        }

        int snackbarDuration;
        // With no drops the only content is the loading row, so the message stays until it is
        // retried or dismissed; when drops are already on screen, a short notice is enough.
        if (((DropsViewAdapter) adapter).drops.isEmpty()) { snackbarDuration = BaseTransientBottomBar.LENGTH_INDEFINITE; }
        else { snackbarDuration = BaseTransientBottomBar.LENGTH_SHORT; }

        Snackbar snackbar = Snackbar.make(recyclerView, whichMessage, snackbarDuration)
                .setAction(actionLabel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry requests a reload and forgets the snackbar, and the result arrives
                        // again through handleStatus.
                        APIManager.loadDrops();
                        errorSnackbar = null;
                    }
                });
        ThemeHelper.themeSnackbar(getContext(), snackbar);
        snackbar.show();

        // Only the indefinite snackbar is remembered, so onStop and a completed update dismiss it,
        // while a short one is left to time out.
        if (((DropsViewAdapter) adapter).drops.isEmpty()) {
            errorSnackbar = snackbar;
        }
    }

    /**
     * Adapter positions are offset by NUM_ITEMS_BEFORE_DROPS: position 0 is the header image, and
     * position p shows drops.get(p - 1), so position 3 shows the drop at index 2.
     */
    private final class DropsViewAdapter extends RecyclerView.Adapter<DropsViewAdapter.DropsItemViewHolder> {

        private static final int DROPS_ITEM_HEADER_IMAGE = 0;
        private static final int DROPS_ITEM_DROP = 1;
        private static final int DROPS_LOADING_PROGRESS = 2;
        private static final int NUM_ITEMS_BEFORE_DROPS = 1;

        private List<Drop> drops;
        /**
         * Adapter position, not list index, of the row last clicked or found playing;
         * Integer.MIN_VALUE means none, which the >= 0 check in the click handler relies on.
         */
        private int lastSelectedPosition;

        public DropsViewAdapter(List<Drop> drops) {
            this.drops = drops;
            this.lastSelectedPosition = Integer.MIN_VALUE;

            // If a drop in the list is currently being played, mark it as the selected one so that
            // its play / stop button and share icon reflect the ongoing playback
            for (int i = 0; i < drops.size(); i++) {
                // Example: if the drop at index 2 is playing, the selected position becomes 3 to
                // account for the header row; the loop stops at the first match.
                boolean currentlyPlaying = DropPlayer.getInstance().isPlayingDrop(drops.get(i));
                if (currentlyPlaying) {
                    this.lastSelectedPosition = i + NUM_ITEMS_BEFORE_DROPS;
                    break;
                }
            }
        }

        @NonNull
        @Override
        public DropsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view;
            if (viewType == DROPS_ITEM_HEADER_IMAGE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drops_clips_header_image_layout, parent, false);
                return new DropsHeaderImageViewHolder(view);
            } else if (viewType == DROPS_LOADING_PROGRESS) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_progress_row, parent, false);
                return new DropsItemViewHolder(view);
            } else { // viewType == DROPS_ITEM_DROP
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.drops_drop_layout, parent, false);
                // The ripple foreground gives each drop row touch feedback drawn over its content.
                frameLayout.setForeground(getResources().getDrawable(R.drawable.ripple_effect));
                return new DropsDropItemViewHolder(frameLayout);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DropsItemViewHolder holder, final int position) {

            // Header and loading rows have no data to bind and are not DropsDropItemViewHolder
            // instances, so returning here keeps the cast below from failing.
            if (drops.isEmpty() || position == 0) { return; }

            final DropsDropItemViewHolder viewHolder = (DropsDropItemViewHolder) holder;
            viewHolder.updateWithDrop(drops.get(position - NUM_ITEMS_BEFORE_DROPS));
            // Holders are recycled, so share icon visibility is reset on every bind from
            // lastSelectedPosition rather than carried over from the row's previous drop.
            viewHolder.showShareIcon(position == lastSelectedPosition);

            boolean currentlyPlaying = DropPlayer.getInstance().isPlayingDrop(drops.get(position - NUM_ITEMS_BEFORE_DROPS));
            viewHolder.updatePlayButton(currentlyPlaying);
            // When a playing row is rebound, as after it scrolls back into view, the player's
            // finish callback is pointed at this holder so its button returns to play when the
            // drop ends.
            if (currentlyPlaying) { DropPlayer.getInstance().setPlayerListener(getDropPlayerListener(viewHolder)); }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DropPlayer dropPlayer = DropPlayer.getInstance();

                    viewHolder.showShareIcon(true); // Always show the share icon on the clicked-on item

                    // The previous row's holder is null when that row is off screen; then hiding
                    // its icon and stopping its drop are skipped, and only the clicked row is
                    // updated.
                    if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                        DropsDropItemViewHolder lastSelectedViewHolder = (DropsDropItemViewHolder) recyclerView.findViewHolderForAdapterPosition(lastSelectedPosition);
                        if (lastSelectedViewHolder != null) {
                            lastSelectedViewHolder.showShareIcon(false); // Only display share icon on one item at a time

                            // Stop the playback for the last drop that had been playing
                            if (dropPlayer.isPlayingDrop(drops.get(lastSelectedPosition - NUM_ITEMS_BEFORE_DROPS))) {
                                dropPlayer.stopPlayback();
                                lastSelectedViewHolder.updatePlayButton(false);
                            }
                        }
                    }

                    // Clicking the row whose drop is playing toggles it off; otherwise the
                    // listener is set before playDrop so the finish callback targets this row's
                    // holder.
                    if (dropPlayer.isPlayingDrop(drops.get(position - NUM_ITEMS_BEFORE_DROPS))) {
                        dropPlayer.stopPlayback();
                        viewHolder.updatePlayButton(false);
                    } else {
                        // Start playing the newly selected drop
                        dropPlayer.setPlayerListener(getDropPlayerListener(viewHolder));
                        dropPlayer.playDrop(drops.get(position - NUM_ITEMS_BEFORE_DROPS));
                        viewHolder.updatePlayButton(true);
                    }

                    // Recorded even when playback was just stopped, so the share icon stays on
                    // this row.
                    lastSelectedPosition = position;
                }
            });
        }

        private DropPlayer.DropPlayerListener getDropPlayerListener(final DropsDropItemViewHolder viewHolder) {
            return new DropPlayer.DropPlayerListener() {

                @Override
                public void didFinishPlayingDrop() {
                    viewHolder.updatePlayButton(false);
                }
            };
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return DROPS_ITEM_HEADER_IMAGE;
            } else if (position == NUM_ITEMS_BEFORE_DROPS && drops.isEmpty()) {
                return DROPS_LOADING_PROGRESS;
            } else {
                return DROPS_ITEM_DROP;
            }
        }

        /**
         * Example: five drops give six rows, and an empty list gives two, the header and the
         * loading row.
         */
        @Override
        public int getItemCount() {
            // There is always +1 due to the header image
            if (!drops.isEmpty()) {
                return drops.size() + NUM_ITEMS_BEFORE_DROPS;
            } else {
                return NUM_ITEMS_BEFORE_DROPS + 1; // There is always +2 when there are no drops in list - one for the particular cell to display, +1 for the header image
            }
        }

        /**
         * Plain holder type for the header row; onBindViewHolder returns before binding it.
         */
        private class DropsHeaderImageViewHolder extends DropsItemViewHolder {
            public DropsHeaderImageViewHolder(View itemView) { super(itemView); }
        }

        public class DropsDropItemViewHolder extends DropsItemViewHolder {

            private ImageView playStopButton;
            private TextView titleTextView;
            private TextView subtitleTextView;
            private ImageButton shareButton;

            public DropsDropItemViewHolder(View itemView) {
                super(itemView);

                playStopButton = itemView.findViewById(R.id.drops_play_stop_button);
                titleTextView = itemView.findViewById(R.id.drops_drop_title_text_view);
                subtitleTextView = itemView.findViewById(R.id.drops_drop_subtitle_text_view);
                shareButton = itemView.findViewById(R.id.drops_share_button);

                // Only the title gets the custom typeface; the subtitle keeps the font from its
                // layout.
                titleTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());

                // By default, the share icon is hidden until the drop is selected
                shareButton.setVisibility(View.INVISIBLE);
                // Ripple background gives the share button touch feedback
                shareButton.setBackgroundResource(R.drawable.ripple_effect);

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so the drop matches the row's current
                        // place in the list; subtracting one skips the header, so a tap at
                        // position 4 shares the drop at index 3.
                        Drop drop = drops.get(getAdapterPosition() - NUM_ITEMS_BEFORE_DROPS);
                        TicketMediaSharer ticketMediaSharer = TicketMediaSharer.getInstance();
                        ticketMediaSharer.shareDrop(drop, getContext());
                    }
                });
            }

            public void updateWithDrop(Drop drop) {
                titleTextView.setText(drop.getTitle());

                // Example: author A with length 3 gives A, a bullet, 3, a space and then the
                // plural seconds string; lengths 0 and 1 take the singular string.
                String subtitle = drop.getAuthor() + " \u2022 " + drop.getLength() + " ";
                if (drop.getLength() <= 1) { // Singular unit for lengths of at most one second
                    subtitle += getResources().getString(R.string.galveston_drops_subtitle_second);
                } else {
                    subtitle += getResources().getString(R.string.galveston_drops_subtitle_seconds);
                }

                subtitleTextView.setText(subtitle);
            }

            public void showShareIcon(boolean showIcon) {
                if (showIcon) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.INVISIBLE);
                }
            }

            public void updatePlayButton(boolean isPlaying) {

                // requireContext and getString throw when the fragment is not attached, so a call
                // from a player callback or a click after detach returns without changing the
                // button.
                if (!isAdded()) {
                    return;
                }

                if (isPlaying) {
                    // Stop icon and stop label while playing, play icon and play label otherwise,
                    // both tinted by correctDrawableColor.
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_drop_stop);
                    correctDrawableColor(drawable);
                    playStopButton.setImageDrawable(drawable);
                    playStopButton.setContentDescription(getString(R.string.alt_stop_button));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_drop_play);
                    correctDrawableColor(drawable);
                    playStopButton.setImageDrawable(drawable);
                    playStopButton.setContentDescription(getString(R.string.alt_play_button));
                }
            }

            private void correctDrawableColor(Drawable drawable) {
                if (drawable == null) {
                    return;
                }

                int color = ContextCompat.getColor(requireContext(), R.color.galvestonToolBarButtonTintColor);

                // mutate gives this drawable its own state, so the color filter does not change
                // other drawables loaded from the same resource.
                Drawable newDrawable = drawable.mutate();
                if (newDrawable == null) {
                    return;
                }

                // MULTIPLY combines the tint color with the icon's own pixels, recoloring the icon
                // to the toolbar button tint.
                newDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }

        public class DropsItemViewHolder extends RecyclerView.ViewHolder {
            public DropsItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
