/*
 * Shows the miniplayer bar, with a play/pause button and the title and details of what is playing,
 * and opens FullscreenPlayerActivity when the bar is tapped. The bar starts invisible and becomes
 * visible on the first player-state callback. At that point it also hides the bottom bar shadow,
 * sets the container height and registers with PlayerManager for source changes. The Miniplayer
 * listener stays registered from onStart to onDestroy, while the schedule update handler lasts
 * only from onStart to onStop. updateInfoUI fills the text from the last reported source type: the
 * current schedule segment for the ticket stream, and the current clip otherwise.
 */
package com.galmetor.sportsdaytalk.fragments.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.Miniplayer;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.welvotec.library.logging.Log;

/**
 * Miniplayer UI for playing/pausing streams and files.  This listens to Miniplayer and PlayerManager
 * for updates in order to update relevant UI components.
 */

public class MiniplayerFragment extends Fragment
        implements Miniplayer.MiniplayerListener, APIUpdateStatusReceiver.APIUpdateHandler, PlayerManager.PlayerStatusChangedListener {

    private View rootView;
    private ImageButton playPauseButton;
    private TextView segmentTitleTextView;
    private TextView segmentInfoTextView;
    /**
     * Last segment whose text was shown. It is compared by reference, so the text is rewritten
     * only when ScheduleHelper returns a different object.
     */
    private TicketSegment currentTicketSegment;
    /**
     * Stays null until PlayerManager reports a source, and while it is null updateInfoUI leaves
     * the text as it is.
     */
    private PlayerManager.PlayerStatusChangedListener.PlayerSourceType playerSourceType;
    /**
     * Context saved in onAttach and used to read content description strings in the player-state
     * callbacks.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_miniplayer, container, false);
        // Stays hidden until a player-state callback calls ensureMiniplayerIsVisible.
        rootView.setVisibility(View.INVISIBLE);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fullPlayerIntent = new Intent(getActivity(), FullscreenPlayerActivity.class);
                startActivity(fullPlayerIntent);
            }
        });

        playPauseButton = rootView.findViewById(R.id.miniplayer_play_button);

        segmentTitleTextView = rootView.findViewById(R.id.miniplayer_title_text);
        segmentInfoTextView = rootView.findViewById(R.id.miniplayer_info_text);
        playPauseButton.setBackgroundResource(R.drawable.ripple_effect);

        playPauseButton.setOnClickListener(view -> {
            Log.i("Miniplayer play/pause button tapped.");

            // The analytics event reflects the state before the toggle. Playing logs a pause.
            // Otherwise the current clip is logged as a file play, or else the current segment as
            // a stream play, or nothing is logged when neither exists.
            if (PlayerManager.getInstance().isPlaying()) {
                AnalyticsEvent.MiniPlayer()
                        .pause()
                        .log();
            } else {
                Clip clip = PlayerManager.getInstance().getCurrentClip();
                TicketSegment ticketSegment = ScheduleHelper.getCurrentSegment();

                if (clip != null) {
                    AnalyticsEvent.MiniPlayer()
                            .play(AnalyticsEvent.PlayerType.File, clip.getTitle())
                            .log();
                } else if (ticketSegment != null) {
                    AnalyticsEvent.MiniPlayer()
                            .play(AnalyticsEvent.PlayerType.Stream, ticketSegment.getSegmentName())
                            .log();
                }
            }

            // The toggle runs whichever analytics branch was taken.
            PlayerManager.getInstance().toggleRadioPlayback(true);
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Syncs the button with a player that already exists when the view is created. A stopped
        // player is not applied here, so in that case the bar stays hidden.
        if (PlayerManager.getPlayerManagerExists()) {
            if (PlayerManager.getInstance().isPlaying()) {
                playerIsPlaying();
            } else if (PlayerManager.getInstance().isPaused()){
                playerIsPaused();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateInfoUI();
        // This listener is removed only in onDestroy, so player-state callbacks keep arriving
        // while the fragment is stopped.
        Miniplayer.getInstance().addListener(this);
        APIUpdateStatusReceiver.getInstance().addHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        APIUpdateStatusReceiver.getInstance().removeHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Miniplayer.getInstance().removeListener(this);
        if (PlayerManager.getPlayerManagerExists()) {
            PlayerManager.getInstance().removePlayerStatusChangedListener(this);
        }
    }

    @Override
    public void playerIsPlaying() {
        ensureMiniplayerIsVisible();

        playPauseButton.setImageResource(R.drawable.btn_pause_miniplayer);
        playPauseButton.setContentDescription(mContext.getString(R.string.alt_pause_button));
        // Only the playing state re-enables the button and restores full opacity after
        // playerIsInErrorState. The paused and stopped states leave the enabled state unchanged.
        playPauseButton.setEnabled(true);
        playPauseButton.setAlpha(1.0f);
    }

    @Override
    public void playerIsPaused() {
        ensureMiniplayerIsVisible();

        playPauseButton.setImageResource(R.drawable.btn_play_miniplayer);
        playPauseButton.setContentDescription(mContext.getString(R.string.alt_play_button));
    }

    @Override
    public void playerIsStopped() {
        ensureMiniplayerIsVisible();

        playPauseButton.setImageResource(R.drawable.btn_play_miniplayer);
        playPauseButton.setContentDescription(mContext.getString(R.string.alt_play_button));
    }

    @Override
    public void playerIsInErrorState() {
        // The button stays disabled at 25% opacity until playerIsPlaying runs again.
        playPauseButton.setEnabled(false);
        playPauseButton.setAlpha(0.25f);
    }

    // APIUpdateStatusReceiver.APIUpdateHandler Methods

    @Override
    public Class[] getAssociatedServices() {
        return new Class[]{ScheduleUpdateService.class};
    }

    @Override
    public void handleStatus(String status, String info, Bundle bundle) {
        if (status.equalsIgnoreCase(APIManager.Completed)) {
            updateInfoUI();
        }
    }

    // PlayerManager.PlayerStatusChangedListener methods

    @Override
    public void notifyCurrentSourceWhenAdded(PlayerManager.PlayerStatusChangedListener.PlayerSourceType sourceType) {
        // The source reported when the listener is first added is handled the same way as a later
        // change.
        sourceDidChange(sourceType);
    }

    @Override
    public void sourceDidChange(PlayerManager.PlayerStatusChangedListener.PlayerSourceType sourceType) {
        playerSourceType = sourceType;
        updateInfoUI();
    }

    @Override
    public void clipDidChange(String clipID) {
        // A null clip ID switches the button to the play icon before the text is refreshed.
        if (clipID == null) {
            playerIsPaused();
        }
        updateInfoUI();
    }

    /**
     * Ensure that the miniplayer is visible, hiding the bottom bar shadow and sizing the
     * miniplayer container to the miniplayer height.
     */
    private void ensureMiniplayerIsVisible() {
        // The body runs only while the bar is not yet visible, so the layout changes and the
        // PlayerManager registration happen on the first transition to visible.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);

            if (getActivity() != null) {
                View shadowBar = getActivity().findViewById(R.id.bb_bottom_bar_shadow);

                if (shadowBar != null) {
                    shadowBar.setVisibility(View.GONE);
                }

                RelativeLayout layout = getActivity().findViewById(R.id.fragment_miniplayer);

                if (layout != null) {
                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

                    if (layoutParams != null) {
                        // The miniplayer container is resized from its collapsed size to the
                        // galveston_mini_player_height dimension.
                        layoutParams.height = (int) getResources().getDimension(R.dimen.galveston_mini_player_height);
                        layout.setLayoutParams(layoutParams);
                    }
                }

                // Listen for live audio and recorded audio source changes.
                PlayerManager.getInstance().addPlayerStatusChangedListener(this);
            }
        }
    }

    private void updateInfoUI() {
        if (playerSourceType != null) {
            // Returns without changes when the fragment has no context, for example after it
            // detaches.
            if (getContext() == null) {
                return;
            }

            if (playerSourceType == PlayerManager.PlayerStatusChangedListener.PlayerSourceType.TICKET_STREAM) {
                TicketSegment segment = ScheduleHelper.getCurrentSegment();
                // For the stream, the title and info change only when a different segment object
                // becomes current, and a null segment leaves the old text in place.
                if (segment != null && segment != currentTicketSegment) {
                    currentTicketSegment = segment;

                    segmentTitleTextView.setText(segment.getSegmentName());
                    segmentInfoTextView.setText(currentTicketSegment.getSegmentInfoText(getContext()));
                }
            } else {
                Clip clip = PlayerManager.getInstance().getCurrentClip();
                if (clip != null) {
                    segmentTitleTextView.setText(clip.getTitle());
                    segmentInfoTextView.setText(clip.getPublicationDateFormatted());
                } else {
                    // With no current clip, both lines are cleared rather than keeping stale text.
                    segmentTitleTextView.setText("");
                    segmentInfoTextView.setText("");
                }
            }
        }
    }
}
