/*
 * Drives the full-screen player's control strip by binding buttons, a scrubber and the time, title
 * and state labels to the shared PlayerManager and keeping them in step with it. Player events,
 * button clicks and scrubber drags all arrive through one inner listener, which calls
 * PlayerManager and then repaints through the private update methods. Source changes and
 * schedule-update statuses arrive through the two interfaces the fragment implements. A runnable
 * that reposts itself refreshes the time labels and scrubber about once a second while the
 * fragment is added. Shared flags for scrubbing, refreshing and the one-time interstitial decide
 * which repaints run.
 */
package com.galmetor.sportsdaytalk.fragments.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPAdServer;
import com.galmetor.sportsdaytalk.ads.DFPInterstitialAd;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.player.PlayerManager.PlayerState;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlayerControlsFragment extends Fragment implements APIUpdateStatusReceiver.APIUpdateHandler, PlayerManager.PlayerStatusChangedListener {

    /**
     * Alpha applied to the title, info and time labels while the refresh overlay is shown;
     * enableRefreshState(false) puts them back to 1.
     */
    private static final float UI_DISABLED_ALPHA = 0.25f;

    private ImageButton playButton;
    private ImageButton skipBackward15Button;
    private ImageButton skipForward15Button;
    private ImageButton fastForwardButton;
    private RelativeLayout refreshContainer;
    private ProgressBar refreshProgress;
    private Button refreshButton;

    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar scrubber;
    private TextView playerStateTextView;
    private TextView titleTextView;
    private TextView infoTextView;

    private PlayerManager playerManager;
    /**
     * Stays null until PlayerManager reports a source, so every branch on it must handle null:
     * updateUIAppearances then disables the seek controls, and updateShowInfo falls through to the
     * schedule segment.
     */
    private PlayerSourceType playerSourceType;

    /**
     * Set by any interstitial callback, so the ad path of the play button runs at most once per
     * fragment instance; later taps go straight to playback.
     */
    private boolean hasPlayedInterstitial;
    /**
     * True between the start and end of a scrubber touch; while set, updatePlayerTimeUI leaves the
     * scrubber position alone and onProgressChanged previews the dragged position in the labels.
     */
    private boolean isScrubbing;
    /**
     * True from a refresh-button tap until the player reports ready; while set, player state
     * changes do not repaint the controls and updatePlayerTimeUI skips the time labels.
     */
    private boolean isRefreshing;

    /**
     * One object serves as the player event listener, click listener and scrubber listener, so it
     * must exist before onActivityCreated attaches it to the views.
     */
    private PlayerComponentListener componentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("PlayerControlsFragment onCreate");

        // The listener is registered here and removed in onDestroy, so it outlives onStop; the
        // status listener and API handler are tied to onStart/onStop instead.
        componentListener = new PlayerComponentListener();
        playerManager = PlayerManager.getInstance(false);
        playerManager.addEventListener(componentListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fullscreen_player_controls, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity, not on this fragment's own view, so the layout
        // holding these ids must already be attached to the activity when this runs.
        Activity activity = getActivity();

        playButton = activity.findViewById(R.id.playButton);
        skipBackward15Button = activity.findViewById(R.id.skipBackward15Button);
        skipForward15Button = activity.findViewById(R.id.skipForward15Button);
        fastForwardButton = activity.findViewById(R.id.forwardButton);
        refreshContainer = activity.findViewById(R.id.refresh_layout);
        refreshButton = activity.findViewById(R.id.refresh_button);
        refreshProgress = activity.findViewById(R.id.refresh_progress_bar);

        playerStateTextView = activity.findViewById(R.id.playerStateTextView);
        startTimeText = activity.findViewById(R.id.player_start_time_text);
        endTimeText = activity.findViewById(R.id.player_end_time_text);
        titleTextView = activity.findViewById(R.id.titleTextView);
        infoTextView = activity.findViewById(R.id.infoTextView);

        scrubber = activity.findViewById(R.id.radio_scrubber);
        // The scrubber starts disabled; updateUIAppearances or enableRefreshState(false) enable it
        // once the state allows seeking.
        scrubber.setEnabled(false);

        playButton.setOnClickListener(componentListener);
        fastForwardButton.setOnClickListener(componentListener);
        skipBackward15Button.setOnClickListener(componentListener);
        skipForward15Button.setOnClickListener(componentListener);
        refreshButton.setOnClickListener(componentListener);

        // Starts the scrubber at 100, its right end, until the first time update sets the real
        // position.
        scrubber.setProgress(100);
        scrubber.setOnSeekBarChangeListener(componentListener);

        scrubber.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.galvestonPlayerScrubberThumbColor), PorterDuff.Mode.SRC_ATOP);
        playButton.setBackgroundResource(R.drawable.ripple_effect);
        skipBackward15Button.setBackgroundResource(R.drawable.ripple_effect);
        skipForward15Button.setBackgroundResource(R.drawable.ripple_effect);
        fastForwardButton.setBackgroundResource(R.drawable.ripple_effect);
        refreshButton.setBackgroundResource(R.drawable.listen_live_button_ripple_effect);
        scrubber.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.galvestonScrubberLineColor)));

        // Clears any refresh left over from an earlier view, then paints every part once so the
        // screen matches the player before the first event arrives.
        isRefreshing = false;
        updateUIAppearances();
        updatePlayerStateText();
        updateShowInfo();
        updatePlayerTimeUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        APIUpdateStatusReceiver.getInstance().addHandler(this);
        // Adding the status listener is what feeds sourceDidChange through
        // notifyCurrentSourceWhenAdded, which fills in playerSourceType.
        playerManager.addPlayerStatusChangedListener(this);

        // Only a playing player needs its state text refreshed here; otherwise onActivityCreated
        // already painted it.
        if (playerManager.isPlaying()) {
            updatePlayerStateText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts, or restarts, the once-a-second refresh loop, because onStop cancels the pending
        // callback.
        updatePlayerTimeUI();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getView() != null) {
            // Cancels the pending updateProgressAction so the refresh loop does not keep running
            // while the fragment is stopped.
            getView().removeCallbacks(updateProgressAction);
        }

        APIUpdateStatusReceiver.getInstance().removeHandler(this);
        playerManager.removePlayerStatusChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerManager.removeEventListener(componentListener);
    }

    /// PlayerManager.PlayerStatusChangedListener

    @Override
    public void notifyCurrentSourceWhenAdded(PlayerSourceType sourceType) {
        // Routes the source known when the listener is added through the same path as later
        // changes.
        sourceDidChange(sourceType);
    }

    @Override
    public void sourceDidChange(PlayerSourceType sourceType) {
        // Stores the source before repainting, because both update methods branch on
        // playerSourceType.
        playerSourceType = sourceType;
        updateUIAppearances();
        updateShowInfo();
    }

    @Override
    public void clipDidChange(String url) {
    }

    /// APIUpdateStatusReceiver.APIUpdateHandler

    @Override
    public Class[] getAssociatedServices() {
        // Names ScheduleUpdateService as the service whose status broadcasts this handler takes.
        return new Class[]{ScheduleUpdateService.class};
    }

    @Override
    public void handleStatus(String action, @Nullable String data, @Nullable Bundle extra) {
        // Only a completed schedule update repaints, which lets updateShowInfo pick up a newly
        // loaded current segment; other actions are ignored.
        if (action.equalsIgnoreCase(APIManager.Completed)) {
            updateShowInfo();
        }
    }

    /// Event handling

    /**
     * Handles player events, control button clicks and change events from the Player's Scrubber.
     */
    private final class PlayerComponentListener implements ExoPlayer.EventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

        // ExoPlayer Player.EventListener Implementation
        // >>>

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // No-op
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // No-op
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // No-op
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // While a refresh is pending, the overlay is cleared only once the player reports
            // ready; until then the refresh overlay stays up and the usual repaint below is
            // skipped.
            Log.i("Player state: " + playerManager.getPlayerStateStringDebug() + ". Player time: " + playerManager.getPlayerTime());

            if (isRefreshing && playerManager.playerIsReady()) {
                enableRefreshState(false);
                isRefreshing = false;
                refreshProgress.setVisibility(View.INVISIBLE);
            }

            if (!isRefreshing) {
                updateUIAppearances();
                updatePlayerStateText();
            }
        }

        @Override
        public void onPositionDiscontinuity() {
            // No-op
        }

        /**
         * Logs the error, stops playback and shows the refresh state with a network error toast.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Each ExoPlaybackException getter suits only its own error type, so the branch
            // matches the getter to error.type; an IllegalStateException from a getter is logged
            // and does not stop the recovery steps below.
            try {
                if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = error.getRendererException();
                    Log.i("Player error: " + cause.getMessage());
                } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    IOException cause = error.getSourceException();
                    Log.i("Player error: " + cause.getMessage());
                } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    RuntimeException cause = error.getUnexpectedException();
                    Log.i("Player error: " + cause.getMessage());
                }
            } catch (IllegalStateException error2) {
                Log.e("Exception getting ExoPlaybackException source: " + error2.getMessage());
            }

            // Playback is stopped through the same toggle the play button uses, but only when the
            // player is playing, so a stopped player is not started again.
            if (playerManager.isPlaying()) {
                playerManager.toggleRadioPlayback(false);
            }

            // Shows the refresh overlay with the spinner hidden, so the user restarts playback
            // with the refresh button.
            enableRefreshState(true);
            refreshProgress.setVisibility(View.INVISIBLE);

            Context context = getActivity().getApplicationContext();
            CharSequence text = context.getResources().getString(R.string.galveston_fullscreen_player_network_error_toast_message);
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // <<<
        // ExoPlayer Player.EventListener Implementation

        /// SeekBar.OnSeekBarChangeListener Implementation

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The preview depends on the source: a ticket stream shows how far behind live the
            // dragged position is in the state text, and a podcast shows elapsed and remaining
            // time. Programmatic progress changes (fromUser false) are ignored, so the
            // once-a-second updates do not overwrite the text.
            if (isScrubbing && fromUser && playerSourceType == PlayerSourceType.TICKET_STREAM) {
                playerStateTextView.setText(getTimeFromLiveForPosition(playerManager.getSeekPositionFromScrubberPosition(progress)));
            } else if (isScrubbing && fromUser && playerSourceType == PlayerSourceType.PODCAST) {
                updateStartEndTimesNow(playerManager.getSeekPositionFromScrubberPosition(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Transport buttons are disabled during a drag so a tap cannot seek while the scrub is
            // still being chosen.
            isScrubbing = true;
            playButton.setEnabled(false);
            skipBackward15Button.setEnabled(false);
            skipForward15Button.setEnabled(false);
            fastForwardButton.setEnabled(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("Scrubber progress: " + seekBar.getProgress());
            isScrubbing = false;
            playButton.setEnabled(true);
            skipBackward15Button.setEnabled(true);
            skipForward15Button.setEnabled(true);
            fastForwardButton.setEnabled(true);

            // A release above 95, such as 97, is sent to fastForward instead of a seek to that
            // scrubber position; 95 and below, such as 40, go to scrubToPosition(40).
            if (seekBar.getProgress() > 95) {
                playerManager.fastForward();
            } else {
                playerManager.scrubToPosition(seekBar.getProgress());
            }

            AnalyticsEvent.FullscreenPlayer().scrub().log();
        }

        // <<<
        // SeekBar.OnSeekBarChangeListener Implementation

        /**
         * Handles the player control buttons being pressed.
         *
         * @param view any of the UI player buttons
         */
        @Override
        public void onClick(View view) {
            // Each transport button calls PlayerManager, then repaints the time UI at once instead
            // of waiting for the next one-second tick, and logs its own analytics event.
            if (fastForwardButton == view) {
                playerManager.fastForward();

                updatePlayerTimeUI();
                AnalyticsEvent.FullscreenPlayer().fastForward().log();
            } else if (skipForward15Button == view) {
                playerManager.skipForward15();

                updatePlayerTimeUI();
                AnalyticsEvent.FullscreenPlayer().skipForward15().log();
            } else if (skipBackward15Button == view) {
                playerManager.skipBackward15();

                updatePlayerTimeUI();
                AnalyticsEvent.FullscreenPlayer().rewind().log();
            } else if (playButton == view) {
                // On the first play tap with interstitials turned on in config, playback waits for
                // the ad. A failed load or a closed ad starts playback; a successful load only
                // sets the flag, because playback starts when the ad closes. No play or pause
                // analytics event is logged on this path.
                if (!hasPlayedInterstitial && AppConfig.INSTANCE.showInterstitials()) {
                    DFPInterstitialAd ad = DFPAdServer.getInterstitialAdForRadioPlayer();
                    ad.loadInterstitial(requireActivity(), new DFPAd.DFPAdListener() {
                        @Override
                        public void adDidFailToLoad() {
                            hasPlayedInterstitial = true;
                            playerManager.toggleRadioPlayback(true);

                            Util.showInterstitialAdDebugMessageAlert(getActivity(), ad);
                        }

                        @Override
                        public void adDidLoad() {
                            hasPlayedInterstitial = true;
                        }

                        @Override
                        public void adDidClose() {
                            hasPlayedInterstitial = true;
                            playerManager.toggleRadioPlayback(true);


                            Util.showInterstitialAdDebugMessageAlert(getActivity(), ad);
                        }
                    });
                } else {
                    // Analytics is logged before toggling, using the current state: pause when
                    // playing; otherwise play, typed Stream when there is no current clip or File
                    // when there is one, with the shown title.
                    if (playerManager.isPlaying()) {
                        AnalyticsEvent.FullscreenPlayer().pause().log();
                    } else {
                        if (playerManager.getCurrentClip() == null) {
                            AnalyticsEvent.FullscreenPlayer().play(AnalyticsEvent.PlayerType.Stream, titleTextView.getText().toString()).log();
                        } else {
                            AnalyticsEvent.FullscreenPlayer().play(AnalyticsEvent.PlayerType.File, titleTextView.getText().toString()).log();
                        }
                    }

                    playerManager.toggleRadioPlayback(true);
                }
            } else if (refreshButton == view) {
                // Starts the refresh: the button gives way to the spinner and playback is
                // requested again. onPlayerStateChanged removes the overlay once the player is
                // ready, and onPlayerError shows the button again if this attempt fails.
                isRefreshing = true;
                refreshButton.setVisibility(View.INVISIBLE);
                refreshProgress.setVisibility(View.VISIBLE);
                playerManager.toggleRadioPlayback(true);
            }
        }
    }

    private void updatePlayerTimeUI() {
        // Returning here while not added also ends the refresh loop, because the runnable is only
        // reposted further down.
        if (!isAdded()) {
            return;
        }

        Log.i("Current player time: " + new Date(playerManager.getPlayerTime()));

        if (getView() != null) {
            // Removing before posting keeps at most one pending callback, so calls from clicks,
            // onResume and the runnable itself do not stack into several loops.
            getView().removeCallbacks(updateProgressAction);
            getView().postDelayed(updateProgressAction, 1000);
        }

        // During a refresh or a network error the labels and scrubber keep their last values.
        if (!isRefreshing && playerManager.getCurrentPlayerState() != PlayerState.NETWORK_ERROR) {
            if (playerSourceType == PlayerSourceType.PODCAST) {
                updateStartEndTimesNow(playerManager.getPlayerTime());

                if (isScrubbing == false) {
                    // The scrubber position is the fraction of the duration played, scaled to the
                    // scrubber's max; for example, 60,000 ms of 240,000 ms with a max of 100 gives
                    // 25.
                    float progress = (float) (playerManager.getPlayerTime() - 0) / (float) playerManager.getPlayerDuration();
                    scrubber.setProgress((int) (progress * scrubber.getMax()));
                }
            } else {
                // A live stream has no fixed end, so the end label shows the live text and the
                // stream branch skips the scrubber when the duration is C.TIME_UNSET.
                endTimeText.setText(getString(R.string.galveston_fullscreen_player_live));

                if (isScrubbing == false && playerManager.getPlayerDuration() != C.TIME_UNSET) {
                    float progress = (float) (playerManager.getPlayerTime() - 0) / (float) playerManager.getPlayerDuration();
                    scrubber.setProgress((int) (progress * scrubber.getMax()));
                }

                // The start label shows the local clock one hour back.
                startTimeText.setText(getLocalTimeStringLessOneHour());
            }
        }
    }

    /**
     * Formats the current local time minus one hour as "h:mm AM/PM".
     */
    private String getLocalTimeStringLessOneHour() {
        // Calendar.HOUR is the 12-hour field (0 to 11), and 0 is turned into 12 before the hour is
        // moved back. For example, 1:05 PM gives hour 1, then 0, shown as 12:05 PM; 12:30 PM gives
        // HOUR 0, then 12, then 11 with the half flipped, shown as 11:30 AM.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int ampm = calendar.get(Calendar.AM_PM);
        String ampmString = "AM";

        if (hour > 12) {
            hour -= 12;
        } else if (hour == 0) {
            hour = 12;
        }

        if (ampm == 0) {
            ampmString = "AM";
        } else {
            ampmString = "PM";
        }

        hour = hour - 1;
        if (hour == 0) {
            hour = 12;
        } else if (hour == 11) {
            if (!ampmString.equals("PM")) {
                ampmString = "PM";
            } else {
                ampmString = "AM";
            }
        }

        String minuteString;
        // Minutes are padded to two digits, so 7 becomes "07".
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = String.valueOf(minute);
        }

        String time = hour + ":" + minuteString + " " + ampmString;

        return time;
    }

    private void updateStartEndTimesNow(long currentTimeMilliseconds) {

        // Minutes are not reduced modulo 60, so a position past an hour shows as, for example,
        // "75:10" and not as hours.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTimeMilliseconds);
        // Example: 125,000 ms shows "2:05". With a 300,000 ms duration the remaining 175,000 ms
        // shows "-2:55". A position at or past the duration, or a duration not yet known, shows
        // "0:00".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeMilliseconds) % 60;
        String secondsString;

        if (seconds < 10) {
            secondsString = "0" + String.valueOf(seconds);
        } else {
            secondsString = String.valueOf(seconds);
        }

        startTimeText.setText(minutes + ":" + secondsString);

        long deltaMilliseconds = playerManager.getPlayerDuration() - currentTimeMilliseconds;

        // Remaining time is shown only while it is positive and the duration is known.
        if (deltaMilliseconds > 0 && playerManager.getPlayerDuration() != C.TIME_UNSET) {
            minutes = TimeUnit.MILLISECONDS.toMinutes(deltaMilliseconds);
            seconds = TimeUnit.MILLISECONDS.toSeconds(deltaMilliseconds) % 60;

            if (seconds < 10) {
                secondsString = "0" + String.valueOf(seconds);
            } else {
                secondsString = String.valueOf(seconds);
            }

            endTimeText.setText("-" + minutes + ":" + secondsString);
        } else {
            endTimeText.setText("0:00");
        }
    }

    private void updateUIAppearances() {
        // Control states form a table keyed on source type and player state; a network error in
        // either source switches to the refresh overlay and leaves the play button as it was.
        PlayerState state = playerManager.getCurrentPlayerState();

        if (playerSourceType == PlayerSourceType.PODCAST) {
            playerStateTextView.setVisibility(View.INVISIBLE);

            switch (state) {
                case NETWORK_ERROR:
                    enableRefreshState(true);
                    break;
                case NONE:
                case PAUSED:
                    playButton.setImageResource(R.drawable.play_button);
                    playButton.setContentDescription(getString(R.string.alt_play_button));
                    fastForwardButton.setEnabled(false);
                    skipBackward15Button.setEnabled(false);
                    skipForward15Button.setEnabled(false);
                    scrubber.setEnabled(false);
                    break;
                default:
                    playButton.setImageResource(R.drawable.pause_button);
                    playButton.setContentDescription(getString(R.string.alt_pause_button));
                    fastForwardButton.setEnabled(true);
                    skipBackward15Button.setEnabled(true);
                    skipForward15Button.setEnabled(true);
                    // In a podcast the scrubber is enabled only once the player is ready, so no
                    // seek is sent before the media can take it.
                    if (playerManager.playerIsReady()) {
                        scrubber.setEnabled(true);
                    }
                    break;
            }
        } else if (playerSourceType == PlayerSourceType.TICKET_STREAM) {
            playerStateTextView.setVisibility(View.VISIBLE);

            switch (state) {
                case NETWORK_ERROR:
                    enableRefreshState(true);
                    break;
                case NONE:
                case PAUSED:
                    playButton.setImageResource(R.drawable.play_button);
                    playButton.setContentDescription(getString(R.string.alt_play_button));
                    fastForwardButton.setEnabled(false);
                    skipBackward15Button.setEnabled(false);
                    skipForward15Button.setEnabled(false);
                    scrubber.setEnabled(false);
                    break;
                // While playing live only rewind is offered: skip-forward and fast-forward stay
                // disabled, and the scrubber can still drag back into the history.
                case PLAYING_LIVE:
                    playButton.setImageResource(R.drawable.pause_button);
                    playButton.setContentDescription(getString(R.string.alt_pause_button));
                    fastForwardButton.setEnabled(false);
                    skipBackward15Button.setEnabled(true);
                    skipForward15Button.setEnabled(false);
                    scrubber.setEnabled(true);
                    break;
                case PLAYING_HISTORY:
                    playButton.setImageResource(R.drawable.pause_button);
                    playButton.setContentDescription(getString(R.string.alt_pause_button));
                    fastForwardButton.setEnabled(true);
                    skipBackward15Button.setEnabled(true);
                    skipForward15Button.setEnabled(true);
                    // Playing history restores full alpha on the title and info labels in case a
                    // refresh overlay dimmed them.
                    titleTextView.setAlpha(1f);
                    infoTextView.setAlpha(1f);
                    scrubber.setEnabled(true);
                    break;
                // Any other stream state disables the seek buttons but leaves the play button and
                // scrubber as they were.
                default:
                    fastForwardButton.setEnabled(false);
                    skipBackward15Button.setEnabled(false);
                    skipForward15Button.setEnabled(false);
                    break;
            }
        } else {
            // With no known source (null or any other type), all seeking controls are disabled;
            // the play button is left alone.
            fastForwardButton.setEnabled(false);
            skipForward15Button.setEnabled(false);
            skipBackward15Button.setEnabled(false);
            scrubber.setEnabled(false);
        }
    }

    /**
     * Overlay on (true) hides all four transport buttons, disables the scrubber and dims the
     * labels. Overlay off (false) reverses each step and enables the scrubber without checking
     * player state, so callers repaint afterwards when state matters.
     */
    private void enableRefreshState(boolean enabled) {
        if (enabled) {
            refreshContainer.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            scrubber.setEnabled(false);
            titleTextView.setAlpha(UI_DISABLED_ALPHA);
            infoTextView.setAlpha(UI_DISABLED_ALPHA);
            startTimeText.setAlpha(UI_DISABLED_ALPHA);
            endTimeText.setAlpha(UI_DISABLED_ALPHA);
            skipBackward15Button.setVisibility(View.INVISIBLE);
            skipForward15Button.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            fastForwardButton.setVisibility(View.INVISIBLE);
        } else {
            refreshContainer.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
            scrubber.setEnabled(true);
            titleTextView.setAlpha(1f);
            infoTextView.setAlpha(1f);
            startTimeText.setAlpha(1f);
            endTimeText.setAlpha(1f);
            skipBackward15Button.setVisibility(View.VISIBLE);
            skipForward15Button.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            fastForwardButton.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayerStateText() {
        // Only a ticket stream that is behind live shows an offset; every other case shows
        // PlayerManager's state string.
        if (playerSourceType == PlayerSourceType.TICKET_STREAM && playerManager.getCurrentPlayerState() == PlayerState.PLAYING_HISTORY) {
            playerStateTextView.setText(getTimeFromLiveForPosition(playerManager.getPlayerTime()));
        } else {
            String playerStateString = playerManager.getPlayerStateString();
            playerStateTextView.setText(playerStateString);
        }
    }

    private String getTimeFromLiveForPosition(long position) {
        // The offset is measured back from PlayerManager's last live point. For example, 125,000
        // ms behind gives 2 minutes and 125 - 120 = 5 seconds, shown as "-2:05 MIN". A position
        // past that point clamps both parts to 0, giving "-0:00 MIN".
        long timeFromLive = playerManager.getLastLive() - position;

        long minutes = Math.max(TimeUnit.MILLISECONDS.toMinutes(timeFromLive), 0);
        long seconds = Math.max(TimeUnit.MILLISECONDS.toSeconds(timeFromLive) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeFromLive)), 0);

        String secondsString;

        if (seconds < 10) {
            secondsString = "0" + String.valueOf(seconds);
        } else {
            secondsString = String.valueOf(seconds);
        }

        return "-" + minutes + ":" + secondsString + " MIN";
    }

    private void updateShowInfo() {
        // A null source falls to the schedule branch, the same as a ticket stream, so show info
        // can appear before any source is reported.
        if (playerSourceType != null && playerSourceType != PlayerSourceType.TICKET_STREAM) {
            Clip clip = playerManager.getCurrentClip();

            // When no clip or segment is available, the labels keep their previous text rather
            // than being cleared.
            if (clip != null) {
                titleTextView.setText(clip.getTitle());
                infoTextView.setText(clip.getPublicationDateFormatted());
            }
        } else {
            TicketSegment segment = ScheduleHelper.getCurrentSegment();

            if (segment != null) {
                titleTextView.setText(segment.getSegmentName());

                // The subtitle joins the default info string and the segment's local time with a
                // bullet.
                String subtitle = getResources().getString(R.string.galveston_fullscreen_player_info_default) + " • " + segment.getSegmentLocalTime();
                infoTextView.setText(subtitle);
            }
        }
    }

    /**
     * Each run repaints and, through updatePlayerTimeUI, posts itself again one second later, so
     * the loop keeps going until onStop removes it or the fragment is no longer added.
     */
    private final Runnable updateProgressAction = () -> updatePlayerTimeUI();
}
