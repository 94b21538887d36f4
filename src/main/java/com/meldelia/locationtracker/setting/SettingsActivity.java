/*
 * Shows the preference screen built from the preferences XML resource, added after the superclass
 * has set up the activity.
 */
package com.meldelia.locationtracker.setting;

import android.os.Bundle;

import com.meldelia.donate.BackPreferenceActivity;
import com.meldelia.locationtracker.R;

/**
 * Shows the user settings for location tracking
 */
public class SettingsActivity extends BackPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
