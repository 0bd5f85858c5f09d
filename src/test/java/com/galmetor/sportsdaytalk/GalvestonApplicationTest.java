/*
 * Checks what the application has set up once Robolectric has created it: the config's base URL,
 * the show-ads debug preference turned on, night mode following the system, and a Picasso
 * singleton already installed. It then logs an error through Log and finds it under the
 * crash-reporting log tag. Finally it runs onCreate again over stored articles to see the
 * single-story ones removed.
 */
package com.galmetor.sportsdaytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.Article;
import com.squareup.picasso.Picasso;
import com.welvotec.library.logging.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class GalvestonApplicationTest {
    @Test
    public void startSetsUpConfigLoggingPicassoAndNightModeAndDropsSingleStories() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://localhost:8080/api", AppConfig.INSTANCE.getHostBaseUrl());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.galveston_debug_show_ads_key), false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        // Picasso refuses a second singleton with IllegalStateException, so the throw proves that
        // one was already set.
        assertThrows(IllegalStateException.class, () -> Picasso.setSingletonInstance(new Picasso.Builder(app).build()));

        Log.e("Lost the feed", new IllegalStateException("offline"));
        // Each captured line becomes its message plus the throwable's message, so the one error
        // shows up both as a log call and as a recorded exception.
        List<String> crashlytics = ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .map(item -> item.msg + (item.throwable == null ? "" : " " + item.throwable.getMessage()))
                .collect(Collectors.toList());
        assertTrue(crashlytics.toString(), crashlytics.containsAll(List.of("log: Lost the feed", "recordException offline")));

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Article.testArticleForSectionSlug("SINGLE_ARTICLE_SECTION_SLUG"));
        realm.copyToRealmOrUpdate(Article.testArticleForSectionSlug("cowboys"));
        realm.commitTransaction();
        realm.close();
        // Calling onCreate again runs start-up with both articles stored, and afterwards only the
        // one under the single-story section slug must be gone.
        app.onCreate();
        realm = Realm.getDefaultInstance();
        assertEquals(List.of("cowboys"), realm.where(Article.class).findAll().stream()
                .map(Article::getSectionSlug).collect(Collectors.toList()));
        realm.close();
    }
}
