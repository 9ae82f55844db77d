/*
 * Shows the settings screen built from the preferences XML; each change is saved to the default
 * shared preferences, where the tests read them back.
 */
package com.mibeza.dictionary.enportug2.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that MyApplication and WordActivity read: theme, font size, embedded font,
 * clickable words and full screen.
 */
public class Preferences extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
