/*
 * Reaches the settings and info screens from WordActivity's menu, then checks that changed
 * settings show in the article on return and that the embedded font is copied beside the app's
 * files.
 */
package com.mibeza.dictionary.enportug2.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import java.io.File;

import org.junit.Test;

public class SettingsTest extends InstalledApp {

	static Activity fromMenu(Activity word, int item) throws Exception {
		shadowOf(word).clickMenuItem(item);
		// Clicking the menu item starts a screen, which is then followed as a launch would be.
		return StartApp.follow(shadowOf(word).getNextStartedActivity());
	}

	@Test
	public void aSettingChangedOnThePreferencesScreenShowsOnReturn() throws Exception {
		WordActivity word = open("house");
		PreferenceActivity settings = (PreferenceActivity) fromMenu(word, R.id.word_submenu_settings);
		assertTrue(settings instanceof Preferences);
		((ListPreference) settings.findPreference("listTheme")).setValue("1");
		((EditTextPreference) settings.findPreference("fontsize")).setText("26");
		((CheckBoxPreference) settings.findPreference("contextWordSearch")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("showFullScreen")).setChecked(true);

		// onResume is called directly so the same word screen rereads the settings. The asserts
		// check the article's body style, the transcription colour, that no clickable words
		// remain, that the top bar is gone in full screen and that the background is black.
		word.onResume();
		String html = WordActivityTest.article(word);
		assertTrue(html.contains("body { color:#E0E0E0; font-size: 20.0pt; }"));
		assertTrue(html.contains("<font color=#8FD3FF>[haʊs]</font>"));
		assertFalse(html.contains("findword"));
		assertEquals(View.GONE, word.findViewById(R.id.word_topLinearLayout).getVisibility());
		assertEquals(R.drawable.mainbg_black, WordActivityTest.drawable(word.getWindow().getDecorView()));
	}

	@Test
	public void infoOpensFromTheMenu() throws Exception {
		WordActivity word = open("house");
		Activity info = fromMenu(word, R.id.word_submenu_viewinfo);
		assertTrue(info instanceof InfoActivity);
		assertEquals(word.getString(R.string.info_text), WordActivityTest.text(info, R.id.info_text));
	}

	@Test
	public void theEmbeddedFontIsInTheFilesDirThatTheArticleNames() throws Exception {
		// The settings screen is opened by intent here rather than from the menu.
		Activity main = install();
		((CheckBoxPreference) ((PreferenceActivity) StartApp.follow(new Intent(main, Preferences.class)))
				.findPreference("useEmbeddedFont")).setChecked(true);
		search(main, "house");
		String html = WordActivityTest.article(tapRow(main, 0));
		File font = new File(main.getFilesDir(), "DroidSansFallback.ttf");
		assertTrue(html.contains("src: url('file://" + font.getAbsolutePath() + "');"));
		// The copied file's length matches the asset's size as its stream reports it through
		// available().
		assertEquals(main.getAssets().open("DroidSansFallback.ttf").available(), font.length());
	}
}
