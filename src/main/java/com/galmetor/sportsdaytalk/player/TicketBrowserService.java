/*
 * Exposes the radio stream to media browser clients through a media session and keeps that session
 * in step with the shared player. onCreate registers this service with the API status receiver and
 * as a player event listener, then creates the session whose callback routes client transport
 * commands to PlayerManager; onDestroy undoes all three. Player state changes and completed API
 * updates copy the player's playback state or metadata into the session. Play requests start this
 * service itself, as a foreground service with a notification from SDK R up, before the player is
 * asked to play.
 */
package com.galmetor.sportsdaytalk.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.List;

public class TicketBrowserService extends MediaBrowserServiceCompat implements ExoPlayer.EventListener, APIUpdateStatusReceiver.APIUpdateHandler {

    /**
     * Root id handed to every client by onGetRoot; onLoadChildren only returns items for this id.
     */
    private static final String MEDIA_ROOT_ID = "root_id";

    private final Class[] associatedServices = new Class[]{ ScheduleUpdateService.class };

    private MediaSessionCompat mediaSession;
    private PlayerManager playerManager;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("onCreate - browser service for Android Auto.");

        //register the service with the API
        APIUpdateStatusReceiver.getInstance().addHandler(this);

        // Shared player instance; this service listens to it so onPlayerStateChanged can mirror
        // its state into the session built below.
        playerManager = PlayerManager.getInstance(true);
        playerManager.addEventListener(this);

        //build media session
        mediaSession = new MediaSessionCompat(this, TicketBrowserService.class.getName());
        // The token is what connected browser clients use to reach this session; the callback and
        // flags below decide which commands it accepts.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(new AndroidAutoSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from both sources registered in onCreate, so neither calls into a destroyed
        // service, then frees the session.
        APIUpdateStatusReceiver.getInstance().removeHandler(this);
        playerManager.removeEventListener(this);
        mediaSession.release();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, whatever its package or uid; the null extras mean no
        // root hints are returned.
        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentMediaId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // Any other parent id gets an empty list, so the tree is one level deep: the root with one
        // playable child.
        if (MEDIA_ROOT_ID.equals(parentMediaId)) {
            // a single playable item for the radio stream
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setTitle("Radio")
                    .setMediaId("onlineRadioId")
                    .build();

            // FLAG_PLAYABLE lets the client offer the item as a play target; choosing it arrives
            // at onPlayFromMediaId with the id set above.
            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            mediaItems.add(item);
        }

        // The list is built in memory, so the result is sent at once without detaching.
        result.sendResult(mediaItems);
    }

    @Override
    public Class[] getAssociatedServices() {
        return associatedServices;
    }

    @Override
    public void handleStatus(String action, String param, Bundle data) {
        // Only the Completed action, compared case-insensitively, refreshes metadata; other
        // actions are ignored.
        if (action.equalsIgnoreCase(APIManager.Completed)) {

            //update media session
            mediaSession.setMetadata(playerManager.getMetadata());
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The session is activated on the first player state change rather than in onCreate, and
        // stays active until released in onDestroy.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        // State and metadata are copied only at STATE_READY; buffering, idle and ended states
        // leave the session showing the last ready values.
        if (playbackState == Player.STATE_READY) {
            //update the playback state
            mediaSession.setPlaybackState(playerManager.getPlaybackState());

            //update metadata
            mediaSession.setMetadata(playerManager.getMetadata());
        }
    }

    // BEGIN Session Callback

    private class AndroidAutoSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.i("Play - from another device");
            // Starts this service and the stream through the shared helper below.
            startTicketBrowserService();
        }

        @Override
        public void onPause() {
            if (playerManager.isPlaying()) {
                Log.i("Pause - from another device");
                playerManager.toggleRadioPlayback(true);
            }

            // From SDK R up, startTicketBrowserService promoted this service to foreground;
            // stopForeground(true) demotes it and removes its notification. Below R no foreground
            // start happened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                stopForeground(true);
            }
        }

        @Override
        public void onSkipToNext() {
            Log.i("Fast forward - from another device");
            playerManager.fastForward();
        }

        @Override
        public void onSkipToPrevious() {
            // Mapped to skipBackward15 and only while playing, whereas skip to next calls
            // fastForward in any state.
            if (playerManager.isPlaying()) {
                Log.i("Skip to previous");
                playerManager.skipBackward15();
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // Query and extras are ignored; any search while stopped plays the radio stream. This
            // path always uses startService, with no foreground start or notification on any SDK
            // level.
            if (!playerManager.isPlaying()) {
                Log.i("Play from search");

                TicketBrowserService.this.startService(new Intent(getApplicationContext(), TicketBrowserService.class));

                playerManager.toggleRadioPlayback(true);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The media id is only logged; any id starts the radio stream, and a request while
            // playing does nothing.
            if (!playerManager.isPlaying()) {
                Log.d("OnPlayFromMediaId - " + mediaId);
                startTicketBrowserService();
            }
        }
    }

    // END Session Callback
    private void startTicketBrowserService () {
        // From SDK R up the service is started with startForegroundService, and showNotification
        // then calls startForeground, which Android requires after such a start. Below R a plain
        // start is used and no notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TicketBrowserService.this.startForegroundService(new Intent(getApplicationContext(), TicketBrowserService.class));
            showNotification();
        } else {
            TicketBrowserService.this.startService(new Intent(getApplicationContext(), TicketBrowserService.class));
        }

        // The toggle only starts playback, so a play request while playing keeps the stream running.
        if (!playerManager.isPlaying()) {
            playerManager.toggleRadioPlayback(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    private void showNotification() {
        // The same id names the channel and is given to the builder; both must match for the
        // notification to post on Android 8.0 and later.
        String id = "media_playback_channel_v3";

        // Channels exist only from API 26; creating one with an existing id is allowed, so this
        // can run on every play.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Media Playback";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), id);
        Notification notification = notificationBuilder.build();
        // No title, icon or actions are set here; startForeground ties the notification to this
        // service under a fixed id, so repeated calls replace it.
        startForeground(1001, notification);
    }
}
