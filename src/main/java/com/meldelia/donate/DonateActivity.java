/*
 * Shows a preference screen inflated from the donate XML resource.
 */
package com.meldelia.donate;

import android.os.Bundle;

public class DonateActivity extends BackPreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.donate);
	}
}
