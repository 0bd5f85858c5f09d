/*
 * Entry screen shown at launch: it installs the splash screen, saves any push URL found in the
 * launch intent's extras into the shared push storage, starts MainActivity and then finishes
 * itself.
 */
package com.galmetor.sportsdaytalk.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.galmetor.sportsdaytalk.push.GalvestonPushMessage;
import com.galmetor.sportsdaytalk.push.PushStorageController;

public class EmptyMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SplashScreen.installSplashScreen(this);

        String urlString = GalvestonPushMessage.getUrlStringFromBundle(getIntent().getExtras());
        PushStorageController.getInstance().setLatestPushUrlString(urlString);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finished at once, so back from the main screen leaves the app instead of showing this
        // empty screen.
        finish();

        // Zero for both animations removes the switch effect, so the handoff to MainActivity is
        // not seen as a separate screen change.
        overridePendingTransition(0, 0);
    }
}
