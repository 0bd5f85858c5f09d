package com.galmetor.sportsdaytalk.testing;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.preferences.PreferencesManager;
import com.galmetor.sportsdaytalk.teams.TeamFavoriteHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app under test (robolectric.properties): Robolectric starts a new application for each test
 * in one JVM, while Picasso keeps its singleton, which the app may set only once; it is cleared
 * before the app sets it again. Each new application is a fresh install: the preferences
 * singleton and the favourite teams, which would still hold the last test's preferences, are
 * cleared, and so are the stand-in's topic subscriptions. Calling onCreate again on the same
 * application is a relaunch of the same install.
 */
public class TestGalvestonApplication extends GalvestonApplication {
    private boolean created;

    @Override
    public void onCreate() {
        set(Picasso.class, "singleton", null);
        if (!created) {
            created = true;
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
