package com.galmetor.sportsdaytalk.testing;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.api.SectionFeedHelper;
import com.galmetor.sportsdaytalk.player.DropPlayer;
import com.galmetor.sportsdaytalk.player.Miniplayer;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.preferences.PreferencesManager;
import com.galmetor.sportsdaytalk.teams.TeamFavoriteHelper;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The app under test (robolectric.properties): Robolectric starts a new application for each test
 * in one JVM, while Picasso keeps its singleton, which the app may set only once; it is cleared
 * before the app sets it again. Each new application is a fresh install: the preferences
 * singleton and the favourite teams, which would still hold the last test's preferences, are
 * cleared, and so are the stand-in's topic subscriptions, the singletons that would hold the
 * last test's screens or folders (clearSingletons) and the count of enqueued work. Calling onCreate again on the same application is a
 * relaunch of the same install.
 */
public class TestGalvestonApplication extends GalvestonApplication {
    private boolean created;

    @Override
    public void onCreate() {
        set(Picasso.class, "singleton", null);
        if (!created) {
            created = true;
            clearSingletons();
            ShadowJobIntentService.reset();
            set(PreferencesManager.class, "instance", null);
            if (GalvestonApplication.getInstance() != null) {
                set(TeamFavoriteHelper.INSTANCE, "favoriteTeamsPrefs", getSharedPreferences("FavoriteTeamsPrefs", MODE_PRIVATE));
                set(TeamFavoriteHelper.INSTANCE, "favoriteTeams", "");
            }
            for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }
        super.onCreate();
    }

    /**
     * Clears the singletons that would outlive a test's app: the players (the stand-in player
     * released), and the API status receiver, with the section feed helper that listens to it,
     * and the broadcast manager, which hold the last test's screens and loading state.
     */
    public static void clearSingletons() {
        try {
            if (PlayerManager.getPlayerManagerExists()) {
                Field player = PlayerManager.class.getDeclaredField("exoPlayer");
                player.setAccessible(true);
                ExoPlayer exoPlayer = (ExoPlayer) player.get(PlayerManager.getInstance());
                if (exoPlayer != null) {
                    exoPlayer.release();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> singleton : new Class<?>[]{PlayerManager.class, Miniplayer.class, DropPlayer.class,
                APIUpdateStatusReceiver.class, SectionFeedHelper.class}) {
            set(singleton, "instance", null);
        }
        set(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps each authority's folders, which are the last test's temporary ones.
        set(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Sets a field of the object, or a static field when the object is its class. */
    private static void set(Object owner, String name, Object value) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
