/*
 * Hosts the preference list inflated from R.xml.pref_general; edits are saved to the app's default
 * shared preferences.
 */
package com.galnoro.shs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Edits the server's HTTP port (http_port) and base URI (base_uri) that MainScreen.getUrl() reads. */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
	}
}
