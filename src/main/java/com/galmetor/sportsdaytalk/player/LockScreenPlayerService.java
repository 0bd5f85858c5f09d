/*
 * Keeps a foreground media notification with lock-screen controls in step with the shared
 * PlayerManager. On its first start command it registers as a PlayerManager status listener. Each
 * source or clip change then calls sourceDidChange, which records the source type and restarts
 * this service with an action-less intent, and onStartCommand rebuilds the notification for that
 * source. The notification's buttons send intents carrying one of the ACTION_ constants back to
 * this service, and onStartCommand runs them on the main looper. A partial wake lock is taken
 * whenever a notification is posted or a button is handled.
 */
package com.galmetor.sportsdaytalk.player;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.welvotec.library.logging.Log;

import java.util.concurrent.TimeUnit;

/**
 * onStartCommand is overridden without calling the IntentService version, so intents never reach
 * the worker thread and onHandleIntent stays empty.
 */
public class LockScreenPlayerService extends IntentService implements PlayerManager.PlayerStatusChangedListener {

    public final static int NOTIFICATION_ID = 3;
    private static final String CHANNEL_ID = "media_playback_channel_v2";
    /**
     * Deleted each time the channel is created, so only CHANNEL_ID remains.
     */
    private static final String CHANNEL_ID_TO_DELETE = "media_playback_channel";

    /**
     * Six hours, 21,600,000 ms; each acquire releases itself after this even if stopWakeLock is
     * never reached.
     */
    private final static long WAKE_LOCK_TIMEOUT_MS = TimeUnit.HOURS.toMillis(6);

    /**
     * generateAction sets these strings on the button intents, and onStartCommand matches them
     * case-insensitively; PLAY and PAUSE lead to the same toggle.
     */
    private static final String ACTION_PAUSE = "action_pause";
    private static final String ACTION_PLAY = "action_play";
    private static final String ACTION_REWIND = "action_rewind";
    private static final String ACTION_FAST_FORWARD = "action_ff";
    private static final String ACTION_STOP = "action_stop";

    private PowerManager.WakeLock wakeLock;

    private PlayerManager playerManager;
    /**
     * Set only by the stop action, so onDestroy skips a second PlayerManager.stop.
     */
    private Boolean userStoppedService = false;

    /**
     * Only sourceDidChange writes this. Until the first callback it is null, and onStartCommand
     * then takes the podcast path.
     */
    private PlayerManager.PlayerStatusChangedListener.PlayerSourceType playerSourceType;

    public LockScreenPlayerService() {
        super(LockScreenPlayerService.class.getName());
    }

    @Override
    public void onCreate() {

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "LockScreenPlayerService:WakeLock");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Registration happens on the first start command only, because playerManager stays set
        // afterwards.
        if(playerManager == null) {
            playerManager = PlayerManager.getInstance();
            if (playerManager == null) {
                return START_NOT_STICKY;
            }
            else {
                playerManager.addPlayerStatusChangedListener(this);
            }
        }

        TicketSegment currentSegment = ScheduleHelper.getCurrentSegment();

        // A null intent, or no current schedule segment on the live stream, removes the service.
        // A podcast needs no segment.
        if(intent == null || (currentSegment == null && playerSourceType == PlayerSourceType.TICKET_STREAM)) {

            Log.i("Null intent. Remove lock screen service.");

            stopWakeLock();

            playerManager.removePlayerStatusChangedListener(this);
            stopForeground(true);
            stopSelf();

            return START_NOT_STICKY;

        }

        // Action-less intents, such as the ones sourceDidChange sends, rebuild and post the
        // notification.
        if ( intent.getAction() == null) {

            Log.i("Build Notification");

            String title = "";
            String info = "";
            Bitmap artwork = null;

            if(playerSourceType == PlayerSourceType.TICKET_STREAM)
            {
                Log.i("PlayerSourceType = TICKET_STREAM");

                title = currentSegment.getSegmentName();
                info += getResources().getString(R.string.galveston_fullscreen_player_info_default);
                // The info line reads the default info string, then " • ", then the segment's
                // local time.
                info += " • " + currentSegment.getSegmentLocalTime();
                artwork = playerManager.getCurrentSegmentBitmapScaled();
            }
            else
            {
                // With no clip there is nothing to show, so no notification is posted.
                if(playerManager.getCurrentClip() == null){
                    Log.i("START_NOT_STICKY");
                    return START_NOT_STICKY;
                }
                else
                {
                    Log.i("Current Clip not null");
                    Clip clip = playerManager.getCurrentClip();
                    title = clip.getTitle();
                    info = clip.getPublicationDateFormatted();
                    artwork = BitmapFactory.decodeResource(getResources(), R.drawable.show_artwork_placeholder);
                }
            }

            startWakeLock();
            // buildNotification reads playerManager.isPlaying() to choose between the play and
            // pause buttons, so the button matches the state at this moment.
            startForeground(NOTIFICATION_ID, buildNotification(title, info, artwork));

            Log.i("Show lock screen notification.");

        }
        else if (intent.getAction() != null && PlayerManager.getPlayerManagerExists()) {

            // This branch runs only when PlayerManager.getPlayerManagerExists() is true; otherwise
            // the press is dropped.
            final String action = intent.getAction();

            // The action runs later on the main thread, so onStartCommand returns before playback
            // changes. Each press renews the wake lock for six hours.
            new Handler(Looper.getMainLooper()).post(() -> {

                startWakeLock();

                if (action.equalsIgnoreCase(ACTION_PLAY) || action.equalsIgnoreCase(ACTION_PAUSE)) {

                    Log.i("Toggle playback from lock screen player controls.");

                    // Both buttons toggle, so the result depends on the current state, not on
                    // which button was shown.
                    playerManager.toggleRadioPlayback(true);

                }
                else if (action.equalsIgnoreCase(ACTION_REWIND) && playerManager.isPlaying()) {

                    Log.i("Rewind stream from lock screen player controls.");

                    // Rewind only acts while playing; a rewind press while paused does nothing.
                    playerManager.skipBackward15();

                }
                else if ( action.equalsIgnoreCase( ACTION_FAST_FORWARD )) {

                    // There are three cases: a playing clip skips 15, no clip calls fastForward on
                    // the stream, and a paused clip does nothing.
                    if(playerManager.getCurrentClip() != null && playerManager.isPlaying()){

                        Log.i("Fast-forward podcast stream from lock screen player controls.");

                        playerManager.skipForward15();

                    }
                    else if(playerManager.getCurrentClip() == null) {

                        Log.i("Reload stream from lock screen player controls.");

                        playerManager.fastForward();

                    }

                }
                else if (action.equalsIgnoreCase(ACTION_STOP)) {

                    Log.i("Stop.");

                    // Set before stopping so that the following onDestroy does not stop playback
                    // again.
                    userStoppedService = true;

                    playerManager.stop(false);

                    stopWakeLock();

                    stopForeground(true);
                    stopSelf();

                }

            });

        }
        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it.
        return START_NOT_STICKY;
    }

    private void startWakeLock(){

        // Wake locks are reference counted by default. Releasing first keeps a single hold and
        // restarts the timeout from now, so the one release in stopWakeLock frees it.
        if(wakeLock.isHeld()){
            wakeLock.release();
        }

        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
    }

    private void stopWakeLock(){
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    /**
     * Called only from buildNotification, and only on O and later. The sound is null so rebuilds
     * make no noise, and public lock-screen visibility shows the full controls on the lock screen.
     */
    private void createNotificationChannel() {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            // Delete the old channel and create a new one
            notificationManager.deleteNotificationChannel(CHANNEL_ID_TO_DELETE);

            CharSequence name = "Media Playback";
            String description = "Media playback controls";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(description);

            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Adds four actions in this order: rewind, play or pause, fast-forward, stop. A null artwork
     * is replaced with the placeholder.
     */
    private Notification buildNotification(String title, String info, Bitmap artwork) {

        if(artwork == null) {
            artwork = BitmapFactory.decodeResource(getResources(), R.drawable.show_artwork_placeholder);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        notificationBuilder.setShowWhen(false)
                .setWhen(0);

        MediaStyle mediaStyle = new MediaStyle();
        // Indices 0, 1 and 2 are rewind, play/pause and fast-forward, so the compact view leaves
        // out stop at index 3.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);

        notificationBuilder.setStyle(mediaStyle)
                .setLargeIcon(artwork)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(info)
                .setContentTitle(title);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Display activity on notification click
        Intent i = new Intent(this, MainActivity.class);

        // FLAG_UPDATE_CURRENT lets each rebuild refresh the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, alsoAddFlagForSDK(PendingIntent.FLAG_UPDATE_CURRENT));

        notificationBuilder.setContentIntent(pendingIntent);

        // Rewind
        int buttonIcon = R.drawable.btn_rewind15_white;

        notificationBuilder.addAction(generateAction(buttonIcon, "Rewind", ACTION_REWIND));

        // Pause button if playing, play button if stopped/paused
        if(playerManager.isPlaying()) {
            buttonIcon = R.drawable.btn_pause_white;
            notificationBuilder.addAction(generateAction(buttonIcon, "Pause", ACTION_PAUSE));
        } else {
            buttonIcon = R.drawable.btn_play_white;
            notificationBuilder.addAction(generateAction(buttonIcon, "Play", ACTION_PLAY));
        }

        // Skip forward
        if(playerSourceType == PlayerSourceType.TICKET_STREAM) {

            // The live stream shows the fast-forward icon and podcasts show the forward-15 icon.
            // Both send ACTION_FAST_FORWARD, and onStartCommand decides what happens from the
            // clip.
            buttonIcon = R.drawable.btn_fastforward_white;
            notificationBuilder.addAction(generateAction(buttonIcon, "Fast forward", ACTION_FAST_FORWARD));

        }
        else {

            buttonIcon = R.drawable.btn_forward15_white;
            notificationBuilder.addAction(generateAction(buttonIcon, "Fast forward", ACTION_FAST_FORWARD));

        }

        // Stop button
        buttonIcon = R.drawable.btn_stop_white;
        notificationBuilder.addAction( generateAction(buttonIcon, "Stop", ACTION_STOP) );

        return notificationBuilder.build();

    }

    /**
     * From M on, FLAG_IMMUTABLE is ORed in: 0 becomes FLAG_IMMUTABLE, and FLAG_UPDATE_CURRENT
     * becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Earlier versions get the flags unchanged.
     */
    private int alsoAddFlagForSDK(int flags){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(flags == 0){
                return PendingIntent.FLAG_IMMUTABLE;
            }

            flags |= PendingIntent.FLAG_IMMUTABLE;

        }

        return flags;

    }

    private NotificationCompat.Action generateAction( int icon, String title, String intentAction ) {

        Intent intent = new Intent( getApplicationContext(), LockScreenPlayerService.class );

        intent.setAction( intentAction );

        // All buttons share request code 1 and this service as target. Their PendingIntents stay
        // distinct because intent matching compares the action.
        PendingIntent pendingIntent = PendingIntent.getService( getApplicationContext(), 1, intent, alsoAddFlagForSDK(0));

        return new NotificationCompat.Action.Builder( icon, title, pendingIntent ).build();

    }

    @Override
    protected void onHandleIntent(Intent intent) {}

    @Override
    public void onDestroy() {

        // When the service ends by any path other than the stop button, such as the null-intent or
        // missing-segment removal, playback is stopped here.
        if(!userStoppedService){

            if(playerManager == null){

                Log.exception(new Exception("PlayerManger was null!"), "");

            }
            else
            {

                playerManager.stop(false);

            }
        }

        if(playerManager != null){
            // Unregistering stops PlayerManager from calling this destroyed service, whose
            // sourceDidChange would start a new one.
            playerManager.removePlayerStatusChangedListener(this);
        }

        stopWakeLock();

    }



    @Override
    public void notifyCurrentSourceWhenAdded(PlayerSourceType playerSourceType) {

       sourceDidChange(playerSourceType);

    }


    @Override
    public void sourceDidChange(PlayerSourceType playerSourceType) {

        // Stored before the start request because onStartCommand reads it to pick the notification
        // content.
        this.playerSourceType = playerSourceType;

        Context context = GalvestonApplication.getInstance().getApplicationContext();

        Intent serviceIntent = new Intent( context, LockScreenPlayerService.class);

        // startForegroundService requires the service to call startForeground soon after it
        // starts, which onStartCommand does in its action-less branch.
        ContextCompat.startForegroundService( context, serviceIntent );

    }

    @Override
    public void clipDidChange(String url) {
        // Any clip change counts as a podcast source.
        sourceDidChange(PlayerSourceType.PODCAST);
    }
}
