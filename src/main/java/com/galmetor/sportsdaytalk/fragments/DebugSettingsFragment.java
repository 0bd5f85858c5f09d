/*
 * Shows a preference screen built from the debug_preferences XML resource, which onCreate loads
 * through the platform PreferenceFragment.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galmetor.sportsdaytalk.R;

public class DebugSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.debug_preferences);
    }
}
