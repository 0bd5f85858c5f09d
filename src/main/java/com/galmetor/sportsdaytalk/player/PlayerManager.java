/*
 * Keeps one app-wide player that owns a single ExoPlayer at a time and switches it between the
 * live HLS radio stream and a list of podcast clips. It rebuilds the ExoPlayer whenever the source
 * changes. UI, lock-screen, audio-focus and headphone-removal events go through
 * toggleRadioPlayback, play, pause and stop, which drive a PlayerState kept alongside ExoPlayer's
 * own playback state. Event listeners stored here are attached to every new ExoPlayer, and status
 * listeners hear of source and clip changes. Listening on the live stream is timed across play,
 * pause and stop, and logged as an analytics session once it is long enough.
 */
package com.galmetor.sportsdaytalk.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.welvotec.library.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A central point of control for manipulating the player.
 */
public class PlayerManager implements HeadsetConnectionReceiver.HeadsetConnectionListener {

    /**
     * A paused live session resumed after more than this many hours is logged and a new one
     * opened, in prepOrLogAnalyticForPlay.
     */
    private static final int MAX_SESSION_PAUSE_TIME_HOURS = 1;
    /**
     * Shorter sessions are dropped: on pause, by wall time since the session start; on stop, by
     * summed listening time.
     */
    private static final int MIN_SESSION_PLAY_TIME_SECONDS = 30;

    /**
     * Callbacks for UI that must follow which kind of source is loaded and which clip is playing.
     */
    public interface PlayerStatusChangedListener {

        enum PlayerSourceType {
            TICKET_STREAM, PODCAST
        }

        void sourceDidChange(PlayerSourceType state);

        /**
         * Receives the next clip's URL, or null once the clip list has run out.
         */
        void clipDidChange(String url);

        /**
         * Called from addPlayerStatusChangedListener, and only when an ExoPlayer already exists,
         * so a new listener learns the current source at once.
         */
        void notifyCurrentSourceWhenAdded(PlayerSourceType currentSource);
    }

    /**
     * App-level state, separate from ExoPlayer's playback state. PLAYING_HISTORY covers any
     * playback away from a fresh live start: a seek back, a scrub, a resume from pause or a resume
     * after a network error. NETWORK_ERROR is set only for HTTP source failures.
     */
    public enum PlayerState {
        NONE, PLAYING_LIVE, PLAYING_HISTORY, PAUSED, NETWORK_ERROR
    }

    /**
     * Player position at the last moment playback was known to be live: when live play began, or
     * just before a seek left live.
     */
    public Long getLastLive() {
        return lastLive;
    }

    /**
     * Default amount to skip forward or back when using the skip controls
     */
    private final static long DEFAULT_SEEK_TIME_MS = 15000;
    /**
     * Created by getInstance(boolean) and never cleared in this class.
     */
    private static PlayerManager instance;
    /**
     * Lets play() ask the AudioManager for focus only once; it is reset when focus is lost for
     * good.
     */
    private boolean hasAudioFocus;
    private AudioManager audioManager;
    private Handler handler;
    private PlayerState currentPlayerState = PlayerState.NONE;
    /**
     * True from preparing a source in setUpStream until the next stop or rebuild, so play() does
     * not prepare the same source twice.
     */
    private boolean mediaIsPreparing;
    /**
     * Source of the current ExoPlayer. Its class, HLS or extractor, is how the rest of the code
     * tells the live stream from a clip.
     */
    private MediaSource mediaSource;
    /**
     * Position saved when a network error halted playback. Long.MIN_VALUE means no position is
     * pending.
     */
    private long playerTimeWhenNetworkFailed;
    /**
     * Wall-clock time of the last pause or network failure, read by canResumePlayback.
     */
    private long pausedStartTime;
    private PlayerStateListener playerStateListener;
    /**
     * Clip being played. It is null on the live stream and after the last clip has finished.
     */
    private Clip currentClip;
    private List<PlayerStatusChangedListener> statusChangedListeners;
    /**
     * Kept so each newly built ExoPlayer gets the same listeners.
     */
    private List<ExoPlayer.EventListener> eventListeners;
    /**
     * Playlist given to setUpClipStream; skipToNextClip finds the next clip by the current clip's
     * index in it.
     */
    private List<Clip> clips;
    // use this to make sure clip doesn't change twice when in the process of changing
    private boolean settingUpNextClip = false;
    /**
     * Used only below API 23, where unplug events arrive as a broadcast instead of an
     * AudioDeviceCallback.
     */
    private HeadsetConnectionReceiver headsetConnectionReceiver;
    /**
     * Latest segment artwork from Picasso; null until a load succeeds.
     */
    private Bitmap currentSegmentBitmap;
    /**
     * Picasso holds targets weakly, so this field keeps the target alive until the image arrives.
     */
    private Target imageLoadingTarget;
    /**
     * Set by every toggleRadioPlayback call. Regaining audio focus resumes playback only when this
     * is false, that is, when the app and not the user caused the pause.
     */
    private boolean lastStateChangeWasUserInitiated;
    private long lastLive = 0;

    // Analytics keys
    private Long streamDurationMs = 0L;
    /**
     * Wall time the current analytics session began; null when no session is open.
     */
    private Long streamStartTimeMs;
    /**
     * Wall time of the latest start or resume in the session. Each listening stretch is measured
     * from it.
     */
    private Long streamLatestStartTimeMs;
    /**
     * Wall time of the last counted pause. Stop compares it with streamLatestStartTimeMs to tell
     * whether the player is currently paused.
     */
    private Long streamPauseTimeMs;

    /**
     * Sets up audio-focus handling, artwork loading and headphone-removal detection, then
     * optionally prepares the live stream. State is still NONE when updateLockScreenControls runs
     * here, so no service starts from the constructor.
     */
    private PlayerManager(boolean prepareNow) {
        Log.i("Creating PlayerManager.");

        Context context = GalvestonApplication.getInstance().getApplicationContext();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        playerTimeWhenNetworkFailed = Long.MIN_VALUE;
        playerStateListener = new PlayerStateListener();
        statusChangedListeners = new ArrayList<>();
        eventListeners = new ArrayList<>();

        // Both transient and permanent loss pause with userInitiated false, so a later
        // AUDIOFOCUS_GAIN resumes or reloads. A pause the user made stays paused. Any other focus
        // code is only logged.
        audioFocusChangeListener = focusChange -> {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.i("Audio focus change reason: AUDIOFOCUS_LOSS_TRANSIENT");
                if (isPlaying()) {
                    toggleRadioPlayback(false);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.i("Audio focus change reason: AUDIOFOCUS_GAIN");
                if (isPaused() && !lastStateChangeWasUserInitiated) {
                        toggleRadioPlayback(false);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.i("Audio focus change reason: AUDIOFOCUS_LOSS");
                if (isPlaying()) {
                    toggleRadioPlayback(false);
                }
                // Gives up the focus request, so the next play() has to ask again.
                audioManager.abandonAudioFocus(audioFocusChangeListener);
                hasAudioFocus = false;
            } else {
                Log.i("Audio focus change reason: " + focusChange);
            }
        };

        // Fills currentSegmentBitmap for lock-screen metadata. A failure only logs, so any earlier
        // bitmap stays.
        imageLoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                currentSegmentBitmap = bitmap;
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Passed to the media sources and the audio renderer; its handleMessage only logs.
        handler = new PlayerManagerHandler();

        // From API 23, removal of wired headphones is caught by an AudioDeviceCallback. Older
        // versions use the headset-plug broadcast and headsetConnectionDidChange.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.registerAudioDeviceCallback(new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    for (AudioDeviceInfo device : removedDevices) {
                        if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                                || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                            if (isPlaying()) {
                                // Counted as a user pause, so regaining audio focus later will not
                                // restart sound through the speaker.
                                toggleRadioPlayback(true);
                            }
                        }

                    }
                }
            }, null);
        } else {
            headsetConnectionReceiver = new HeadsetConnectionReceiver();
            headsetConnectionReceiver.setHeadsetConnectionListener(this);
            context.registerReceiver(headsetConnectionReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

        if (prepareNow) {
            setUpLiveStream(true);
        }

        updateLockScreenControls();
    }

    /**
     * Return an instance of PlayerManager that has been created. This will not create
     * a PlayerManager itself.
     *
     * @return PlayerManager instance
     */
    public static PlayerManager getInstance() {
        // Development builds fail fast when called before creation. Other builds return null here;
        // getPlayerManagerExists checks without throwing.
        if (instance == null && BuildConfig.isDevelopment) {
            throw new RuntimeException("PlayerManager requires a context before it can be created.");
        }

        return instance;
    }

    /**
     * Return an instance of PlayerManager. The instance will be created if needed.
     *
     * @param prepareNow whether a newly created instance sets up and prepares the live stream right away
     * @return PlayerManager instance
     */
    public static PlayerManager getInstance(boolean prepareNow) {
        // prepareNow only takes effect when this call creates the instance.
        if (instance == null) {
            instance = new PlayerManager(prepareNow);
        }

        return instance;
    }

    @Override
    public void headsetConnectionDidChange() {
        // Runs for every headset plug change. It pauses, as a user action, only when no wired
        // headset remains and playback is on.
        if (!audioManager.isWiredHeadsetOn() && isPlaying()) {
            toggleRadioPlayback(true);
        }
    }

    /**
     * Stored in eventListeners and attached to the current ExoPlayer, so the listener stays on
     * through the rebuild in setUpStream; null is ignored.
     */
    public void addEventListener(ExoPlayer.EventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);

            // add to current player too
            if (exoPlayer != null) {
                exoPlayer.addListener(listener);
            }
        }
    }

    public void removeEventListener(ExoPlayer.EventListener listener) {
        if (listener != null) {
            // Removed from the stored list too, so players built later do not get it.
            eventListeners.remove(listener);

            // remove from current player too
            if (exoPlayer != null) {
                exoPlayer.removeListener(listener);
            }
        }
    }

    public void addPlayerStatusChangedListener(PlayerStatusChangedListener listener) {
        statusChangedListeners.add(listener);

        // A listener added before any ExoPlayer exists gets no initial call; it learns the source
        // at the next sourceDidChange.
        if (exoPlayer != null) {
            if (isTicketStreamSource()) {
                listener.notifyCurrentSourceWhenAdded(PlayerStatusChangedListener.PlayerSourceType.TICKET_STREAM);
            } else {
                listener.notifyCurrentSourceWhenAdded(PlayerStatusChangedListener.PlayerSourceType.PODCAST);
            }
        }
    }

    public void removePlayerStatusChangedListener(PlayerStatusChangedListener listener) {
        statusChangedListeners.remove(listener);
    }

    /// SETUP PLAYER

    public void setUpLiveStream(boolean prepareNow) {
        // Rebuilds only when leaving a clip or when no HLS source is loaded, so a call while
        // already live keeps the player and its position. On the very first call mediaSource is
        // null, isTicketStreamSource is false, and the stream is built.
        if (currentClip != null || !isTicketStreamSource()) {
            // With the clip and playlist cleared, getMetadata and skipToNextClip treat the player
            // as live.
            currentClip = null;
            clips = null;

            Context context = GalvestonApplication.getInstance().getApplicationContext();
            String userAgent = Util.getUserAgent(context, "GalvestonApplication");
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent, bandwidthMeter);

            mediaSource = new HlsMediaSource(AppConfig.INSTANCE.radioStreamUri(), dataSourceFactory, handler, null);

            // Releases any existing ExoPlayer and builds a new one around the live source.
            setUpStream(mediaSource, prepareNow);

            for (PlayerStatusChangedListener listener : statusChangedListeners) {
                listener.sourceDidChange(PlayerStatusChangedListener.PlayerSourceType.TICKET_STREAM);
            }
        }
    }

    /**
     * currentClipIndex must be a valid index into clips. Clearing settingUpNextClip lets
     * skipToNextClip run for the new list. The clip is prepared at once, but sound starts only
     * once play() runs.
     */
    public void setUpClipStream(List<Clip> clips, int currentClipIndex) {
        this.clips = clips;
        settingUpNextClip = false;
        setUpClipStreamSourcesAndListeners(clips.get(currentClipIndex));
    }

    private void setUpClipStreamSourcesAndListeners(Clip clip) {
        if (clip == null) {
            Log.d("Missing clip");
        }

        currentClip = clip;

        Context context = GalvestonApplication.getInstance().getApplicationContext();
        String userAgent = Util.getUserAgent(context, "GalvestonApplication");
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Plain HTTP source with 8000 ms connect and read timeouts. true allows redirects between
        // HTTP and HTTPS.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                userAgent, bandwidthMeter, 8000, 8000, true);
        // Wraps the HTTP factory so that non-HTTP URIs, such as local files, can be read as well.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(
                context, bandwidthMeter, dataSourceFactory);

        // A clip is one progressive file read by an extractor. The ExtractorMediaSource type is
        // how fastForward tells a clip from the live stream.
        mediaSource = new ExtractorMediaSource(Uri.parse(clip.getUrlString()),
                defaultDataSourceFactory, new DefaultExtractorsFactory(), handler, null);

        setUpStream(mediaSource, true);

        for (PlayerStatusChangedListener listener : statusChangedListeners) {
            listener.sourceDidChange(PlayerStatusChangedListener.PlayerSourceType.PODCAST);
        }
    }

    /**
     * Replaced by setUpStream on each source change; null until the first setup.
     */
    private ExoPlayer exoPlayer;

    /**
     * Tears down the old ExoPlayer and builds a new audio-only one for the given source.
     * pause(true) runs first and sends stop analytics for any open session.
     */
    private void setUpStream(MediaSource stream, boolean prepareNow) {
        if (exoPlayer != null) {
            pause(true);
            exoPlayer.stop();
            exoPlayer.release();
            // Overrides the PAUSED that pause(true) just set. The next toggle then takes the NONE
            // branch of play(), which prepares the source if it is not prepared yet.
            currentPlayerState = PlayerState.NONE;

            mediaIsPreparing = false;
        }

        Context context = GalvestonApplication.getInstance().getApplicationContext();

        Renderer mediaCodecAudioRenderer = new MediaCodecAudioRenderer(MediaCodecSelector.DEFAULT, null,
                true, handler, null, AudioCapabilities.getCapabilities(context));

        DefaultTrackSelector selector = new DefaultTrackSelector();
        exoPlayer = ExoPlayerFactory.newInstance(new Renderer[]{mediaCodecAudioRenderer}, selector);
        // Miniplayer is attached first, then the internal state listener, then the stored external
        // listeners.
        exoPlayer.addListener(Miniplayer.getInstance());

        exoPlayer.addListener(playerStateListener);

        for (ExoPlayer.EventListener listener : eventListeners) {
            exoPlayer.addListener(listener);
        }

        // When prepareNow is true the source is prepared now, and mediaIsPreparing tells play() not
        // to prepare it again.
        if (prepareNow) {
            mediaIsPreparing = true;
            exoPlayer.prepare(stream);
        }
    }

    /**
     * Starts an async load of the current segment's artwork, center-cropped to 1000 by 1000, into
     * imageLoadingTarget. With no current segment nothing changes.
     */
    private void updateSegmentImage() {
        TicketSegment segment = ScheduleHelper.getCurrentSegment();
        if (segment == null) {
            return;
        }

        Picasso.get().load(segment.getImageURLString()).resize(1000, 1000).centerCrop().into(imageLoadingTarget);
    }

    /**
     * Assigned in the constructor. Requests and abandonment use this same instance, so they refer
     * to one focus request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    ///// LOCK SCREEN

    public Clip getCurrentClip() {
        return currentClip;
    }

    /**
     * Returns the bitmap as Picasso delivered it, already resized to 1000 by 1000.
     */
    Bitmap getCurrentSegmentBitmapScaled() {
        return currentSegmentBitmap;
    }

    /**
     * Builds lock-screen metadata from the current schedule segment on the live stream, or from
     * the current clip otherwise. Returns null when that segment or clip is missing. The
     * placeholder artwork is decoded from resources on every call for clips, and for live when no
     * segment image has loaded.
     */
    public MediaMetadataCompat getMetadata() {
        Context context = GalvestonApplication.getInstance().getApplicationContext();

        String songTitle = null;
        String segmentTitle = null;

        Bitmap icon = null;

        if (isTicketStreamSource()) {
            TicketSegment segment = ScheduleHelper.getCurrentSegment();

            if (segment == null) {
                return null;
            }

            songTitle = segment.getSegmentName();
            segmentTitle = segment.getSegmentInfoText(context);
            icon = currentSegmentBitmap;

            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.show_artwork_placeholder);
            }
        } else {
            // Past the last clip there is no current clip, and so no metadata.
            if (currentClip == null) {
                return null;
            }

            // get everything from clip
            songTitle = currentClip.getTitle();
            segmentTitle = currentClip.getPublicationDateFormatted();
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.show_artwork_placeholder);
        }

        return new MediaMetadataCompat.Builder()
                .putText(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle)
                .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, segmentTitle)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, songTitle)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, segmentTitle)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                .build();
    }

    /**
     * Reports only playing or paused: NONE, PAUSED and NETWORK_ERROR all show as paused, with
     * position 0 and speed 1. Every action, skips included, is offered regardless of source.
     */
    PlaybackStateCompat getPlaybackState() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        final int state;

        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_PLAY_PAUSE);

        if (isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
        }

        stateBuilder.setState(state, 0, 1.0f);
        return stateBuilder.build();
    }

    /// CONTROLS

    public static boolean getPlayerManagerExists() {
        // Lets callers test for the singleton without the development-build exception in
        // getInstance().
        return instance != null;
    }

    ///// MEDIA CONTROL ACTIONS

    public void toggleRadioPlayback(boolean userInitiated) {
        // Recorded before the switch so the audio-focus handler can tell user pauses from
        // automatic ones.
        lastStateChangeWasUserInitiated = userInitiated;
        // From NONE or PAUSED, playback resumes in place when canResumePlayback allows, or else
        // the source is reloaded. While playing, it pauses without stop analytics. After a network
        // error, play() retries.
        switch (currentPlayerState) {
            case NONE:
            case PAUSED:
                if (canResumePlayback()) {
                    play();
                } else {
                    Log.i("Paused for too long. Need to reload stream.");
                    reloadStream();
                }

                break;
            case PLAYING_LIVE:
            case PLAYING_HISTORY:
                pause(false);
                break;
            case NETWORK_ERROR:
                play();
                break;
        }
    }

    public boolean isPlaying() {
        return currentPlayerState == PlayerState.PLAYING_LIVE || currentPlayerState == PlayerState.PLAYING_HISTORY;
    }

    public boolean isPaused() {
        return currentPlayerState == PlayerState.PAUSED;
    }

    public boolean isStopped() {
        return currentPlayerState == PlayerState.NONE;
    }

    public boolean playerIsReady() {
        // Requires an ExoPlayer to exist.
        return exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /**
     * Returns true for a clip, and on the live stream unless paused or in network error; in those
     * two states it is true only while the wall-clock time since pausing is shorter than the
     * player's current position. When false, toggleRadioPlayback reloads the stream instead of
     * resuming in place.
     */
    private boolean canResumePlayback() {
        // Example: paused 20000 ms ago at position 45000 ms gives 20000 < 45000, so it resumes in
        // place. At the same position, 60000 ms paused gives false and a reload.
        return !isTicketStreamSource() || (currentPlayerState != PlayerState.PAUSED && currentPlayerState != PlayerState.NETWORK_ERROR) ||
                ((System.currentTimeMillis() - pausedStartTime) < exoPlayer.getCurrentPosition());
    }

    public PlayerState getCurrentPlayerState() {
        return currentPlayerState;
    }

    /**
     * Buffering gives the buffering text. Ready gives the live text only in PLAYING_LIVE. Idle or
     * ended gives the error text only in NETWORK_ERROR. Every other case, including no ExoPlayer,
     * gives the ready symbol.
     */
    public String getPlayerStateString() {
        Context context = GalvestonApplication.getInstance().getApplicationContext();
        String stateString = context.getResources().getString(R.string.galveston_fullscreen_player_ready_symbol);

        if (exoPlayer == null) {
            return stateString;
        }

        switch (exoPlayer.getPlaybackState()) {
            case ExoPlayer.STATE_BUFFERING:
                stateString = context.getResources().getString(R.string.galveston_fullscreen_player_buffering);
                break;
            case ExoPlayer.STATE_READY:
                if (currentPlayerState == PlayerState.PLAYING_LIVE) {
                    stateString = context.getResources().getString(R.string.galveston_fullscreen_player_listening_live);
                } else {
                    stateString = context.getResources().getString(R.string.galveston_fullscreen_player_ready_symbol);
                }
                break;
            default:
                if (currentPlayerState == PlayerState.NETWORK_ERROR) {
                    stateString = context.getResources().getString(R.string.galveston_fullscreen_player_network_error);
                } else {
                    stateString = context.getResources().getString(R.string.galveston_fullscreen_player_ready_symbol);
                }
                break;
        }

        return stateString;
    }

    public String getPlayerStateStringDebug() {
        String stateString;
        // Raw ExoPlayer state name for logs; requires an existing ExoPlayer.
        switch (exoPlayer.getPlaybackState()) {
            case ExoPlayer.STATE_BUFFERING:
                stateString = "BUFFERING";
                break;
            case ExoPlayer.STATE_READY:
                stateString = "READY";
                break;
            case ExoPlayer.STATE_IDLE:
                stateString = "IDLE";
                break;
            case ExoPlayer.STATE_ENDED:
                stateString = "ENDED";
                break;
            default:
                stateString = "OTHER";
        }

        return stateString;
    }

    /**
     * stop(true) leaves NONE with mediaIsPreparing false, so play() prepares the current source
     * afresh instead of resuming. Stop analytics are suppressed for the reload.
     */
    private void reloadStream() {
        Log.i("Reload stream. Current player time: " + exoPlayer.getCurrentPosition());
        stop(true);
        play();
    }

    public void skipBackward15() {
        long currentPlayerTime = exoPlayer.getCurrentPosition();
        Log.i("Rewind stream. Current player time: " + new Date(currentPlayerTime));

        if (currentPlayerState == PlayerState.PLAYING_LIVE) {
            // Saving lastLive before the seek keeps the position the user left live at.
            lastLive = currentPlayerTime;
        }

        // The target is clamped at 0. Leaving live records the live position in lastLive first; a
        // paused or stopped player keeps its state.
        long requestedTime = Math.max(currentPlayerTime - DEFAULT_SEEK_TIME_MS, 0);
        Log.i("Trying to rewind to time: " + new Date(requestedTime));
        if (isPlaying()) {
            currentPlayerState = PlayerState.PLAYING_HISTORY;
        }
        exoPlayer.seekTo(requestedTime);
    }

    /**
     * position is a percentage of the duration, 0 to 100. Live and history are handled as in
     * skipBackward15.
     */
    public void scrubToPosition(int position) {
        long currentPlayerTime = exoPlayer.getCurrentPosition();

        if (currentPlayerState == PlayerState.PLAYING_LIVE) {
            lastLive = currentPlayerTime;
        }

        Log.i("Scrub to position:" + position + ". Current player time: " + currentPlayerTime);

        long requestedTime = getSeekPositionFromScrubberPosition(position);
        if (isPlaying()) {
            currentPlayerState = PlayerState.PLAYING_HISTORY;
        }
        exoPlayer.seekTo(requestedTime);
    }

    public void skipForward15() {
        long currentPlayerTime = exoPlayer.getCurrentPosition();
        Log.i("Fast forward stream. Current player time: " + new Date(currentPlayerTime));

        // Seeks 15 s ahead only when that lands more than 2 ms before the end, and otherwise falls
        // through to fastForward. Example: at 50000 ms of a 60000 ms clip, 65002 is not below
        // 60000, so fastForward moves on to the next clip.
        long requestedTime = currentPlayerTime + DEFAULT_SEEK_TIME_MS;
        long timeBuffer = 2;
        if ((requestedTime + timeBuffer) < exoPlayer.getDuration()) {
            Log.i("Trying to fast forward to time: " + new Date(requestedTime));
            exoPlayer.seekTo(requestedTime);
        } else {
            fastForward();
        }
    }

    public void fastForward() {
        // On the live stream it reloads only from PLAYING_HISTORY or PAUSED; when playing live,
        // stopped or in error it does nothing. Any other source goes to the next clip if it is an
        // extractor source, and otherwise reloads.
        if (isTicketStreamSource()) {
            if (currentPlayerState == PlayerState.PLAYING_HISTORY || currentPlayerState == PlayerState.PAUSED) {
                reloadStream();
            }
        } else {
            if (mediaSource instanceof ExtractorMediaSource) {
                skipToNextClip();
            } else {
                reloadStream();
            }
        }
    }

    /**
     * Moves to the clip after currentClip in clips, prepares it, starts it and tells status
     * listeners its URL. While settingUpNextClip is set, further calls return at once.
     */
    private void skipToNextClip() {
        if (settingUpNextClip) {
            return;
        }

        if (currentClip != null && clips != null) {
            settingUpNextClip = true;
            // Example: with three clips and the current one at index 2 this gives 3, which is past
            // the end.
            int nextClipIndex = clips.indexOf(currentClip) + 1;
            // Cleared before the bounds checks, so after the last clip there is no current clip
            // and getMetadata returns null.
            currentClip = null;
            if (nextClipIndex < 0) {
                Log.d("Next clip not found");
                return;
            } else if (nextClipIndex >= clips.size()) {
                Log.d("reached end of clips list");
                for (PlayerStatusChangedListener listener : statusChangedListeners) {
                    // null tells listeners the list is finished.
                    listener.clipDidChange(null);
                }
                return;
            }

            Clip nextClip = clips.get(nextClipIndex);
            if (nextClip == null) {
                Log.d("Couldn't get a clip, weird.");
                return;
            }

            setUpClipStreamSourcesAndListeners(nextClip);

            // The rebuilt player is in NONE, so this toggle starts it. false marks the start as
            // not user-initiated.
            toggleRadioPlayback(false);

            for (PlayerStatusChangedListener listener : statusChangedListeners) {
                listener.clipDidChange(nextClip.getUrlString());
            }

            settingUpNextClip = false;
        }
    }

    public long getSeekPositionFromScrubberPosition(int position) {
        // Scales a 0–100 percentage to a position in ms. Example: 25 on a 180000 ms clip gives
        // 45000.
        return (long) (exoPlayer.getDuration() * ((float) position / 100));
    }

    public long getPlayerTime() {
        // Both getters return 0 before any player exists.
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
    }

    public long getPlayerDuration() {
        return exoPlayer != null ? exoPlayer.getDuration() : 0;
    }

    private Boolean isTicketStreamSource() {
        // The live stream is recognised only by its HLS source type. This is false before any
        // source is set.
        return mediaSource instanceof HlsMediaSource;
    }

    // Player

    private void play() {
        // Playback goes ahead only while focus is held. If the request is refused, this returns
        // without playing or changing state.
        if (!hasAudioFocus) {
            int result = audioManager.requestAudioFocus(audioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.i("Audio focus granted: " + result);
                hasAudioFocus = true;
            } else {
                Log.e("Couldn't get audio focus. Result = " + result);
                hasAudioFocus = false;
                return;
            }
        }

        // From NONE: prepare unless setUpStream already did, then mark live. After a network
        // error: re-prepare and resume either at the saved position or as live. From any other
        // state: mark history, which covers resuming from a pause.
        if (currentPlayerState == PlayerState.NONE) {
            if (exoPlayer == null) {
                // exoPlayer is null only when nothing has been set up yet; this builds and
                // prepares the live stream.
                setUpLiveStream(true);
            }

            if (!mediaIsPreparing) {
                exoPlayer.prepare(mediaSource);
            }

            currentPlayerState = PlayerState.PLAYING_LIVE;
            lastLive = exoPlayer.getCurrentPosition();

        } else if (currentPlayerState == PlayerState.NETWORK_ERROR) {
            // If network issue has been resolved then reload the stream
            exoPlayer.prepare(mediaSource);

            // When the wait since the failure is shorter than the current position, playback seeks
            // back to where it failed.
            if (canResumePlayback()) {
                exoPlayer.seekTo(playerTimeWhenNetworkFailed);
                currentPlayerState = PlayerState.PLAYING_HISTORY;
            } else {
                currentPlayerState = PlayerState.PLAYING_LIVE;
                lastLive = exoPlayer.getCurrentPosition();
            }

            // Cleared so the next error records a fresh position.
            playerTimeWhenNetworkFailed = Long.MIN_VALUE;
        } else {
            currentPlayerState = PlayerState.PLAYING_HISTORY;
        }

        // ExoPlayer starts sound once the prepared source is ready.
        exoPlayer.setPlayWhenReady(true);

        Log.i("Play stream. Current player time: " + exoPlayer.getCurrentPosition());

        if (isTicketStreamSource()) {
            // Handle streaming analytics
            prepOrLogAnalyticForPlay();
        }
    }

    /**
     * Keeps the ExoPlayer and its position, so the same source resumes in place. userStopped true,
     * as passed by setUpStream, closes the analytics session as a stop. false on the live stream
     * counts the time as a pause.
     */
    private void pause(Boolean userStopped) {
        Log.i("Pause stream. Current player time: " + exoPlayer.getCurrentPosition());

        currentPlayerState = PlayerState.PAUSED;
        exoPlayer.setPlayWhenReady(false);
        // canResumePlayback reads this to choose between resuming and reloading.
        pausedStartTime = System.currentTimeMillis();

        if (userStopped) {
            prepOrLogAnalyticForStop();
        } else if (isTicketStreamSource()) {
            prepAnalyticForPause();
        }
    }

    /**
     * Stops without releasing the ExoPlayer, so play() can prepare the same source again. Unless
     * suppressAnalytic is set, stop analytics are sent on the live stream.
     */
    public void stop(Boolean suppressAnalytic) {
        Log.i("Stop stream.");

        if (exoPlayer == null) {
            Log.exception(new Exception("ExoPlayer was null!"), "");
        } else {
            exoPlayer.stop();
        }

        currentPlayerState = PlayerState.NONE;
        mediaIsPreparing = false;

        if (!suppressAnalytic && isTicketStreamSource()) {
            prepOrLogAnalyticForStop();
        }
    }

    // SERVICES

    private void updateLockScreenControls() {
        // Nothing starts while stopped. Otherwise the lock-screen service is started on every
        // call, as a foreground service from API 26.
        if (currentPlayerState != PlayerState.NONE) {
            Context context = GalvestonApplication.getInstance().getApplicationContext();

            Intent intent = new Intent(context, LockScreenPlayerService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        }
    }

    // Private classes

    private final class PlayerStateListener implements ExoPlayer.EventListener {

        /**
         * Only state changes and errors are handled; the other callbacks are empty.
         */
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            Log.i("onPlayerStateChanged");
            // Every ExoPlayer state change refreshes the lock-screen service and reloads the
            // segment artwork.
            updateLockScreenControls();

            updateSegmentImage();

            if (playbackState == ExoPlayer.STATE_ENDED) {
                Log.i("PlaybackState was State_Ended");
                // If no next clip gets set up, as on the live stream where currentClip is null,
                // the PAUSED state sends the next toggle through the resume-or-reload path.
                currentPlayerState = PlayerState.PAUSED;
                skipToNextClip();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Only HTTP failures while loading the source are handled; other errors leave
            // PlayerState unchanged.
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {

                    // remember where playback stopped so it can resume there later
                    Log.i("Pause stream due to network loss. Current player time: " + exoPlayer.getCurrentPosition());

                    currentPlayerState = PlayerState.NETWORK_ERROR;
                    exoPlayer.setPlayWhenReady(false);
                    pausedStartTime = System.currentTimeMillis();
                    // After re-preparing, play() seeks back here if canResumePlayback allows.
                    playerTimeWhenNetworkFailed = exoPlayer.getCurrentPosition();
                }
            }
        }
    }

    /**
     * Logs messages sent to the player's handler.
     */
    private static class PlayerManagerHandler extends Handler {

        @Override
        public void handleMessage(Message inputMessage) {
            Log.i("MESSAGE: " + inputMessage);
        }
    }

    // ANALYTICS

    private void prepOrLogAnalyticForPlay() {
        // The first play opens a session. A resume after a counted pause closes and logs the old
        // session if the gap is over an hour, then starts a new listening stretch. Example: after
        // a 90-minute pause the earlier duration is logged and reset to 0. With a session open and
        // no pause recorded, nothing changes.
        if (streamStartTimeMs == null) {
            streamStartTimeMs = System.currentTimeMillis();

            streamLatestStartTimeMs = System.currentTimeMillis();

        } else if (streamPauseTimeMs != null) {

            if ((System.currentTimeMillis() - streamPauseTimeMs) > TimeUnit.HOURS.toMillis(MAX_SESSION_PAUSE_TIME_HOURS)) {

                AnalyticsEvent.RadioSession()
                        .recordSession(streamDurationMs, streamStartTimeMs)
                        .log();

                streamStartTimeMs = System.currentTimeMillis();
                streamDurationMs = 0L;
            }

            streamLatestStartTimeMs = System.currentTimeMillis();
        }
    }

    private void prepAnalyticForPause() {

        // Measured from the session start, not the latest resume. Example: start at 0 and pause at
        // 45000 ms: the duration grows by the stretch since the latest start, and
        // streamPauseTimeMs becomes 45000.
        Long sessionTimeMs = System.currentTimeMillis() - streamStartTimeMs;

        if (sessionTimeMs < TimeUnit.SECONDS.toMillis(MIN_SESSION_PLAY_TIME_SECONDS)) {
            // Session was too short to be considered actual user intentional listening
            streamStartTimeMs = null;
            streamDurationMs = 0L;
            streamPauseTimeMs = null;
            streamLatestStartTimeMs = null;
            return;
        }

        streamDurationMs += System.currentTimeMillis() - streamLatestStartTimeMs;

        streamPauseTimeMs = System.currentTimeMillis();
    }

    private void prepOrLogAnalyticForStop() {
        // Adds the final stretch unless the player is paused, and logs the session if the total
        // reaches 30 s. Example: 40 s of play, a pause (duration 40000), a resume, 10 s more, then
        // stop gives 50000, which is logged.
        if (streamLatestStartTimeMs != null) {
            // After a pause the time up to it is already counted, and the pause is not listening.
            if (streamPauseTimeMs == null || streamPauseTimeMs < streamLatestStartTimeMs) {
                streamDurationMs += System.currentTimeMillis() - streamLatestStartTimeMs;
            }

            if (streamDurationMs >= TimeUnit.SECONDS.toMillis(MIN_SESSION_PLAY_TIME_SECONDS)) {
                AnalyticsEvent.RadioSession()
                        .recordSession(streamDurationMs, streamStartTimeMs)
                        .log();
            }
        }

        // Reset even when nothing was logged, so the next play opens a new session.
        // streamPauseTimeMs is left as it was.
        streamDurationMs = 0L;
        streamStartTimeMs = null;
        streamLatestStartTimeMs = null;
    }
}
