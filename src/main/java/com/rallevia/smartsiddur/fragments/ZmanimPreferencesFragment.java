/*
 * Builds the zmanim settings screen by loading its preference hierarchy from the
 * zmanim_preferences XML resource during onCreate.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.rallevia.smartsiddur.R;

/**
 * A fragment that shows the zmanim settings.
 * 
 *
 */
public class ZmanimPreferencesFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.zmanim_preferences);
	}

}
