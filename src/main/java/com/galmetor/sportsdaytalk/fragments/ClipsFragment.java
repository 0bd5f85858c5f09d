/*
 * Shows stored radio clips as a list, newest first, below a header row, and starts playback when a
 * clip is tapped. onCreateView starts a clip load and at once fills the list from the local Realm
 * store. Completed or Failed broadcasts, handled only between onStart and onStop, then either
 * rebuild the list or show a retry snackbar. A player listener, added in onCreateView and removed
 * in onDestroyView, redraws rows when the playing clip changes. The inner adapter puts the header
 * at row 0 and clip n-1 at row n, and picks each row's button image by comparing clip URLs with
 * the player's current clip.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.config.ThemeHelper;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.Miniplayer;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.services.ClipsUpdateService;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ClipsFragment extends GalvestonFragment implements APIUpdateStatusReceiver.APIUpdateHandler, PlayerManager.PlayerStatusChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; the adapter reads it on every bind and
     * tap, so it is only usable while the view exists.
     */
    private PlayerManager playerManager;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Always a ClipsViewAdapter when set; other methods cast it to read the clip count.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * Holds only the indefinite snackbar shown while the list is empty, so it can be dismissed on
     * success or in onStop; short snackbars are not stored.
     */
    private Snackbar errorSnackbar;

    @Override
    public int actionButtonId() {
        return NO_ACTIVITY_BUTTON_ID;
    }

    @Override
    public String getToolbarTitle(Context context) {
        return context.getResources().getString(R.string.galveston_clips_title);
    }

    @Override
    public Drawable getToolbarImage(Context context) {
        // Returns null, so this screen supplies no toolbar image.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.welvotec.library.logging.Log.i("ClipsFragment onCreateView");

        View fragmentRootView = inflater.inflate(R.layout.fragment_clips, container, false);
        recyclerView = fragmentRootView.findViewById(R.id.clips_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Fetched again on every view creation, because onDestroyView clears the field.
        playerManager = PlayerManager.getInstance(false);
        playerManager.addPlayerStatusChangedListener(this);

        // The load is started before Realm is read, so the first list shows clips stored earlier;
        // fresh results arrive later through handleStatus.
        APIManager.loadClips();
        updateRecyclerView(getSortedClips());

        return fragmentRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration follows onStart/onStop, so list refreshes and error snackbars happen only
        // while the fragment is started.
        APIUpdateStatusReceiver.getInstance().addHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        APIUpdateStatusReceiver.getInstance().removeHandler(this);

        // Dismissing here keeps an indefinite snackbar from staying up after the screen stops.
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
            errorSnackbar = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (playerManager != null) {
            playerManager.removePlayerStatusChangedListener(this);
            playerManager = null;
        }
        // The adapter belongs to this view's list, so a recreated view builds its own.
        adapter = null;
    }

    @Override
    public Class[] getAssociatedServices() {
        return new Class[]{ClipsUpdateService.class};
    }

    @Override
    public void handleStatus(String action, String uriString, Bundle bundle) {
        // Any other action is ignored.
        if (action.equalsIgnoreCase(APIManager.Completed)) {
            updateRecyclerView(getSortedClips());
            // Only a stored, indefinite snackbar is dismissed; a short one times out by itself.
            if (errorSnackbar != null) {
                errorSnackbar.dismiss();
                errorSnackbar = null;
            }
        } else if (action.equalsIgnoreCase(APIManager.Failed)) {
            displayErrorSnackBar();
        }
    }

    private void updateRecyclerView(List<Clip> clips) {
        // The adapter is replaced only when the clip count differs. For example, 10 stored clips
        // refreshed to 12 give a new adapter, while 10 refreshed to 10 keep the old list and its
        // selected row.
        if (adapter == null || clips.size() != ((ClipsViewAdapter) adapter).getClipsCount()) {
            adapter = new ClipsViewAdapter(clips);
            recyclerView.setAdapter(adapter);
        }
    }

    private List<Clip> getSortedClips() {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the objects so they stay readable after the realm is closed on
        // the next line.
        List<Clip> results = realm.copyFromRealm(realm.where(Clip.class).findAll());
        realm.close();

        // Clips with no publication date come first, the rest newest first; for example, day 5,
        // null, day 9 sort to null, day 9, day 5.
        Collections.sort(results, new Comparator<Clip>() {
            @Override
            public int compare(Clip firstClip, Clip secondClip) {
                Date firstClipPublicationDate = firstClip.getPublicationDate();
                Date secondClipPublicationDate = secondClip.getPublicationDate();
                if (firstClipPublicationDate == null && secondClipPublicationDate == null) {
                    return 0;
                }
                if (firstClipPublicationDate == null) {
                    return -1;
                }
                if (secondClipPublicationDate == null) {
                    return 1;
                }
                return secondClipPublicationDate.compareTo(firstClipPublicationDate);
            }
        });
        return results;
    }

    private void displayErrorSnackBar() {
        final String retryLabel = getString(R.string.galveston_api_error_action);
        final String errorMessageNoConnection = getString(R.string.galveston_api_error_no_connection);
        // The network state decides whether the message reports no connection or a general load
        // failure.
        String snackBarMessage = APIManager.isNetworkAvailable() ? getString(R.string.galveston_clips_error) : errorMessageNoConnection;
        // Keep the snackbar up while there are no clips to show
        int snackBarDuration = ((ClipsViewAdapter) adapter).getClipsCount() == 0 ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_SHORT;
        Snackbar snackbar = Snackbar.make(recyclerView, snackBarMessage, snackBarDuration)
                .setAction(retryLabel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry starts a new load and forgets the stored snackbar, which Snackbar
                        // dismisses itself when its action is tapped.
                        APIManager.loadClips();
                        errorSnackbar = null;
                    }
                });
        ThemeHelper.themeSnackbar(getContext(), snackbar);
        snackbar.show();

        // Only the indefinite one is kept so it can be dismissed later.
        if (((ClipsViewAdapter) adapter).getClipsCount() == 0) {
            errorSnackbar = snackbar;
        }
    }

    /**
     * Source switches cause no list change; only clipDidChange redraws rows.
     */
    @Override
    public void sourceDidChange(PlayerManager.PlayerStatusChangedListener.PlayerSourceType playerSourceType) {
    }

    @Override
    public void clipDidChange(String url) {
        // Rebinding every row lets onBindViewHolder recompute each play button against the new
        // current clip.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void notifyCurrentSourceWhenAdded(PlayerSourceType playerSourceType) {
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public boolean shouldShowBottomBar() {
        return true;
    }

    private final class ClipsViewAdapter extends RecyclerView.Adapter<ClipsViewAdapter.ClipsItemViewHolder> {

        private static final int NUM_ITEMS_BEFORE_CLIPS = 1;
        private static final int CLIPS_ITEM_HEADER_IMAGE = 0;
        private static final int CLIPS_ITEM_CLIP = 1;
        private static final int CLIPS_LOADING_PROGRESS = 2;

        /**
         * Adapter row of the clip last tapped or found playing, or Integer.MIN_VALUE for none; the
         * clip index is this value minus NUM_ITEMS_BEFORE_CLIPS.
         */
        private int lastSelectedPosition;
        private List<Clip> clips;

        public ClipsViewAdapter(List<Clip> clips) {
            this.clips = clips;

            // Starts as none and becomes the row of the clip whose URL matches the player's
            // current clip; a match at index 2 gives row 3.
            lastSelectedPosition = Integer.MIN_VALUE;
            for (int i=0; i<clips.size(); i++) {
                Clip clip = clips.get(i);
                Clip currentClip = playerManager.getCurrentClip();
                if (currentClip != null && currentClip.getUrlString().equalsIgnoreCase(clip.getUrlString())) {
                    lastSelectedPosition = i+1;
                    break;
                }
            }
        }

        public int getClipsCount() {
            return clips.size();
        }

        @Override
        public ClipsViewAdapter.ClipsItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == CLIPS_ITEM_HEADER_IMAGE) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.drops_clips_header_image_layout, viewGroup, false);
                return new ClipsHeaderImageViewHolder(view);
            } else if (viewType == CLIPS_LOADING_PROGRESS) {
                // The loading row shows no clip data, so the plain holder is enough.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_progress_row, viewGroup, false);
                return new ClipsItemViewHolder(view);
            } else {
                // The clip layout's root must be a FrameLayout for this cast; the ripple drawable
                // becomes its foreground to give tap feedback.
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.clips_clip_layout, viewGroup, false);
                frameLayout.setForeground(getResources().getDrawable(R.drawable.ripple_effect));
                return new ClipsClipItemViewHolder(frameLayout);
            }
        }

        @Override
        public void onBindViewHolder(ClipsViewAdapter.ClipsItemViewHolder holder, int position) {
            // Header and loading rows are left unbound, so only clip rows reach the cast below.
            if (!clips.isEmpty() && position != CLIPS_ITEM_HEADER_IMAGE) {
                final ClipsClipItemViewHolder clipHolder = (ClipsClipItemViewHolder) holder;
                clipHolder.updateWithClip(clips.get(position - NUM_ITEMS_BEFORE_CLIPS));

                final Clip clip = clips.get(position - NUM_ITEMS_BEFORE_CLIPS);
                Clip currentClip = playerManager.getCurrentClip();
                // A row counts as playing when its URL equals the current clip's, ignoring case;
                // updatePlayButton(true) then shows the playback image.
                boolean playButtonIsPlay = !(currentClip != null && currentClip.getUrlString().equalsIgnoreCase(clip.getUrlString()));
                clipHolder.updatePlayButton(!playButtonIsPlay);

                clipHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Before switching, the previously selected row is reset to the play
                        // image, but only if it is still on screen and its clip is still the
                        // player's current one. A negative value means nothing was selected.
                        if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                            ClipsClipItemViewHolder lastSelectedClipViewHolder = (ClipsClipItemViewHolder) recyclerView.findViewHolderForAdapterPosition(lastSelectedPosition);
                            if (lastSelectedClipViewHolder != null) {
                                Clip lastSelectedClip = clips.get(lastSelectedPosition - NUM_ITEMS_BEFORE_CLIPS);
                                if (playerManager.getCurrentClip() != null && playerManager.getCurrentClip().getUrlString().equalsIgnoreCase(lastSelectedClip.getUrlString())) {
                                    lastSelectedClipViewHolder.updatePlayButton(false);
                                }
                            }
                        }

                        final Clip clip = clips.get(position - NUM_ITEMS_BEFORE_CLIPS);

                        // Tapping the clip that is already current skips setup, so playback is
                        // neither restarted nor toggled.
                        if (playerManager.getCurrentClip() == null || !playerManager.getCurrentClip().getUrlString().equalsIgnoreCase(clip.getUrlString())) {
                            // hasPlayed is read before playback starts, so the fullscreen player
                            // opens only when the mini player had not played anything before this
                            // tap.
                            boolean alreadyPlayed = Miniplayer.getInstance().hasPlayed();

                            // The whole sorted list is passed along with the tapped index, which
                            // is the row position minus the header row.
                            playerManager.setUpClipStream(clips, position - NUM_ITEMS_BEFORE_CLIPS);
                            playerManager.toggleRadioPlayback(true);

                            clipHolder.updatePlayButton(true);

                            if (!alreadyPlayed) {
                                Intent playerIntent = new Intent(getContext(), FullscreenPlayerActivity.class);
                                startActivity(playerIntent);
                            }
                        }

                        // This is the position captured at bind time, and it is recorded even when
                        // the tapped clip was already playing.
                        lastSelectedPosition = position;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == CLIPS_ITEM_HEADER_IMAGE) {
                return CLIPS_ITEM_HEADER_IMAGE;
            } else if (position == CLIPS_ITEM_CLIP && clips.isEmpty()) {
                return CLIPS_LOADING_PROGRESS;
            } else {
                return CLIPS_ITEM_CLIP;
            }
        }

        @Override
        public int getItemCount() {
            // Header plus clips, or header plus a loading row while empty
            return clips.isEmpty() ? 2 : NUM_ITEMS_BEFORE_CLIPS + clips.size();
        }

        public class ClipsItemViewHolder extends RecyclerView.ViewHolder {

            public ClipsItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class ClipsHeaderImageViewHolder extends ClipsItemViewHolder {

            public ClipsHeaderImageViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ClipsClipItemViewHolder extends ClipsItemViewHolder {

            private ImageView playSpeakerButton;
            private TextView titleTextView;
            private TextView subtitleTextView;
            private TextView descriptionTextView;

            public ClipsClipItemViewHolder(View itemView) {
                super(itemView);

                playSpeakerButton = itemView.findViewById(R.id.clips_play_speaker_button);
                titleTextView = itemView.findViewById(R.id.clips_clip_title_text_view);
                subtitleTextView = itemView.findViewById(R.id.clips_clip_subtitle_text_view);
                descriptionTextView = itemView.findViewById(R.id.clips_clip_description_text_view);

                // Only the title gets the custom typeface from Fonts.
                titleTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
            }

            public void updateWithClip(Clip clip) {
                titleTextView.setText(clip.getTitle());
                // For example, a 12-minute clip gives "<formatted date> • 12 min".
                String subtitle = clip.getPublicationDateFormatted() + " • " + clip.getDurationInMinutes() + " min";
                subtitleTextView.setText(subtitle);
                descriptionTextView.setText(clip.getDescription());
            }

            /**
             * true shows the playback image for the current clip, false shows the play image.
             */
            public void updatePlayButton(boolean play) {
                if (play) {
                    playSpeakerButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_clip_playback));
                } else {
                    playSpeakerButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_drop_play));
                }
            }
        }
    }
}
