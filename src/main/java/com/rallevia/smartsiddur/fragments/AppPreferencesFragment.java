package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.rallevia.smartsiddur.R;

/**
 * A fragment that shows the app's other settings (nusach, silent mode, screen and text options).
 */
public class AppPreferencesFragment extends PreferenceFragment {

	/**
	 * A framework PreferenceFragment, so MainActivity adds it through getFragmentManager(), not
	 * the support manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_preferences);
	}

}
