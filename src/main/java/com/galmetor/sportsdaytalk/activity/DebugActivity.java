package com.galmetor.sportsdaytalk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.fragments.DebugSettingsFragment;

/**
 * Debug settings screen. It has no layout of its own: the framework preference fragment fills the
 * content view.
 */
public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DebugSettingsFragment())
                    .commit();
        }
    }
}
