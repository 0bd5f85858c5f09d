/*
 * Sets up process-wide services once at startup. It publishes itself as a static singleton, loads
 * default preferences, config and fonts, configures Realm, routes library logging into
 * Crashlytics, installs a Picasso singleton, and prepares push notifications and their channel.
 * onCreate fixes the order: the singleton and Realm's default configuration are in place before
 * the database cleanup and push calls run. It also holds a RenderScript context and an active flag
 * for other code to read. It mirrors the battery optimization state into a Crashlytics key and
 * refreshes it whenever the power-save whitelist changes.
 */
package com.galmetor.sportsdaytalk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.renderscript.RenderScript;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.helpers.SystemChecksKt;
import com.galmetor.sportsdaytalk.preferences.PreferencesManager;
import com.galmetor.sportsdaytalk.push.PushManager;
import com.galmetor.sportsdaytalk.push.PushMessagingService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvotec.library.logging.DelegatingLogHandler;
import com.welvotec.library.logging.Logger;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class GalvestonApplication extends Application {
	private static final String CRASHLYTICS_BATTERY_OPTIMIZATION_KEY = "battery_optimization_enabled";

	/**
	 * Null until onCreate runs, so getInstance callers must run after the framework has created
	 * the application.
	 */
	private static GalvestonApplication instance;

	private RenderScript renderScript;

	/**
	 * Starts false; nothing in this class changes it except setActive.
	 */
	private boolean isActive = false;

	public static GalvestonApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		GalvestonApplication.instance = this;

		// Disable the StrictMode check that kills the app on file:// URI exposure
		try {
			// Called by reflection; if the lookup or call fails, the stack trace is printed and
			// startup continues.
			Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
			m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Passing isProduction (true here) as readAgain makes the XML defaults be read again on
		// every launch; values already stored are left as they are.
		PreferenceManager.setDefaultValues(this, R.xml.debug_preferences, BuildConfig.isProduction);

		// Direct call to force loading of the config and fonts at launch of application
		AppConfig.INSTANCE.name();
		Fonts.INSTANCE.name();

		Realm.init(this);
		// When the stored schema differs from the models, Realm deletes galveston.realm instead of
		// requiring a migration, so its contents are lost on such a change.
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
				.name("galveston.realm")
				.schemaVersion(0)
				.deleteRealmIfMigrationNeeded()
				.build());

		Logger.initialize(getApplicationContext(), R.class);
		// Every Logger message becomes a Crashlytics log line; errors also record the throwable as
		// a non-fatal exception.
		Logger.addDelegatingHandler(new DelegatingLogHandler(new DelegatingLogHandler.Delegate() {
			@Override
			public void publishLog(String message) {
				FirebaseCrashlytics.getInstance().log(message);
			}

			@Override
			public void publishError(String message, Throwable e) {
				FirebaseCrashlytics.getInstance().log(message);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}));

		Picasso picasso = new Picasso.Builder(this)
				.build();
		if(BuildConfig.isDevelopment) {
			picasso.setIndicatorsEnabled(true);
		}
		// This must run before anything calls Picasso.get(), which would otherwise create a
		// default singleton and make this call throw.
		Picasso.setSingletonInstance(picasso);

		// Enable debugging on webviews in development only
		if (BuildConfig.isDevelopment) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		DatabaseHelper.cleanUpIndividualArticles();

		// Set up push notifications on the first launch of the app
		if (PreferencesManager.getInstance().isFirstLaunch()) {
			// The check goes through PreferencesManager, not through this class's own
			// isFirstLaunch and its key.
			PushManager.getInstance().setPushForFirstLaunch();
		}

		// Notification channels exist only from Android O (API 26).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PushMessagingService.Companion.createNotificationChannel(this);
		}

		PushManager.getInstance().migrateTopicsFromUrbanAirshipToFirebase(this);

		PushManager.getInstance().updateTeamNotifications();

		PreferencesManager.getInstance().applicationWasCreated();

		//Renderscript
		renderScript = RenderScript.create(getApplicationContext());

		// The token is fetched asynchronously and is logged only in development builds.
		FirebaseMessaging.getInstance().getToken()
				.addOnSuccessListener(new OnSuccessListener<String>() {
					@Override
					public void onSuccess(String s) {
						if (BuildConfig.isDevelopment) {
							Log.i("FIREBASE", "Firebase Messaging Token: " + s);
						}
					}
				});

		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

		// Set battery optimization status to Crashlytics on startup
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Battery optimization was introduced in Android M (API 23), so older versions never
			// set the key.
			setCrashlyticsBatteryOptimizationFlag();
		}
	}

	/**
	 * Returns true only once per install: on reading the default true it stores false, so a second
	 * call, even in the same process, returns false.
	 */
	public boolean isFirstLaunch() {
		String key = getString(R.string.galveston_first_launch_key);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		boolean isFirstLaunch = preferences.getBoolean(key, true);
		if (isFirstLaunch) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, false);
			editor.apply();
		}

		return isFirstLaunch;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public RenderScript getRenderScript() {
		return renderScript;
	}

	/**
	 * Records the current state once, then registers a receiver on the application context that
	 * records it again on each whitelist-change broadcast, so the key follows user changes while
	 * the process lives.
	 */
	private void setCrashlyticsBatteryOptimizationFlag() {
		FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_BATTERY_OPTIMIZATION_KEY,
				SystemChecksKt.isBatteryOptimizationOn(getApplicationContext()));

		IntentFilter filter = new IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				FirebaseCrashlytics.getInstance()
						.setCustomKey(CRASHLYTICS_BATTERY_OPTIMIZATION_KEY,
								SystemChecksKt.isBatteryOptimizationOn(GalvestonApplication.this.getApplicationContext()));
			}
		};
		getApplicationContext().registerReceiver(receiver, filter);
	}
}
