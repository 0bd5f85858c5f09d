package com.galmetor.sportsdaytalk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Other apps on the phone: Robolectric's phone has none, so intents the app hands on resolve to nothing. */
public final class OtherApps {
    private OtherApps() {
    }

    /** Installs an app whose activity handles the action for URIs of the scheme. */
    public static void install(String action, String scheme) {
        ComponentName component = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            packageManager.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
