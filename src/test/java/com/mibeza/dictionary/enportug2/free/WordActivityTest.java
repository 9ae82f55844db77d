/*
 * Checks the word screen: the article HTML given to the WebView, favourites toggled from the star
 * and the menu, locating a clicked word, speech, the ad, and the full-version offer that follows a
 * count of translations. The helpers read what the Robolectric shadows record: the last data
 * passed to loadDataWithBaseURL, a view's text and the resource id a background was created from.
 */
package com.mibeza.dictionary.enportug2.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class WordActivityTest extends InstalledApp {

	static String article(Activity word) {
		// Only content loaded through loadDataWithBaseURL is seen here.
		return shadowOf((WebView) word.findViewById(R.id.word_webViewHtml)).getLastLoadDataWithBaseURL().data;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int drawable(View view) {
		// This works only for a background that was created from a resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheArticleInTheThemeWithClickableWords() throws Exception {
		WordActivity word = open("house");
		assertEquals("House", text(word, R.id.word_wordtextView));
		assertEquals(word.getResources().getColor(R.color.blueword),
				((TextView) word.findViewById(R.id.word_wordtextView)).getCurrentTextColor());
		String html = article(word);
		// Default theme and font size.
		assertTrue(html.contains("body { color:#102040; font-size: 14.0pt; }"));
		assertTrue(html.contains("<font color=#1565C0>[haʊs]</font>"));
		assertTrue(html.contains("<font color=#C62828>1. </font>"));
		// Words in the article are wrapped in spans that call findword on the page's JavaScript
		// interface.
		assertTrue(html.contains("<span onclick=\"android.findword('casa');\">casa</span>"));
	}

	@Test
	public void theStarAndTheMenuToggleFavourites() throws Exception {
		WordActivity word = open("house");
		View star = word.findViewById(R.id.word_AddFavButton);
		// A grey star means the entry is not a favourite.
		assertEquals(R.drawable.favoritesgrey, drawable(star));
		star.performClick();
		assertTrue(app(word).getDB().IsInFavorites(1));
		assertEquals(R.drawable.favorites, drawable(star));
		assertEquals(word.getString(R.string.addedtofav), ShadowToast.getTextOfLatestToast());

		// The menu is filled by the activity's own callbacks, so item 2 is the favourites item.
		Menu menu = new RoboMenu(word);
		word.onCreateOptionsMenu(menu);
		word.onPrepareOptionsMenu(menu);
		assertEquals(word.getString(R.string.removefromfav), menu.getItem(2).getTitle());
		assertEquals(R.drawable.favoritesbig, shadowOf(menu.getItem(2).getIcon()).getCreatedFromResId());
		shadowOf(word).clickMenuItem(R.id.word_submenu_addtofav);
		assertFalse(app(word).getDB().IsInFavorites(1));
		assertEquals(R.drawable.favoritesgrey, drawable(star));
		assertEquals(word.getString(R.string.removedfromfav), ShadowToast.getTextOfLatestToast());
		// Preparing the menu again refreshes its title after the toggle.
		word.onPrepareOptionsMenu(menu);
		assertEquals(word.getString(R.string.addtofav), menu.getItem(2).getTitle());
	}

	@Test
	public void locateShowsTheClickedWordOrLeavesItForTheMainScreen() throws Exception {
		MainActivity main = (MainActivity) install();
		search(main, "house");
		WordActivity word = (WordActivity) tapRow(main, 0);
		// The interface is registered as "android" and is called here by reflection, as the page's
		// script would call it.
		Object page = shadowOf((WebView) word.findViewById(R.id.word_webViewHtml)).getJavascriptInterface("android");
		Method findword = page.getClass().getMethod("findword", String.class);
		// From API 17 only methods carrying this annotation are reachable from page script.
		assertNotNull(findword.getAnnotation(JavascriptInterface.class));

		findword.invoke(page, "casa");
		// findword hands its work to the main looper; idling runs it.
		shadowOf(getMainLooper()).idle();
		View searchbar = word.findViewById(R.id.word_wordtopbar);
		assertEquals(View.VISIBLE, searchbar.getVisibility());
		assertEquals("casa", text(word, R.id.word_wordSrch));
		word.findViewById(R.id.word_LocateButton).performClick();
		// casa is found exactly, so the screen switches to it in place; its article links back to
		// house, and the history now holds both entries.
		assertEquals("casa", text(word, R.id.word_wordtextView));
		assertTrue(article(word).contains("android.findword('house')"));
		assertEquals(View.GONE, searchbar.getVisibility());
		assertEquals(View.VISIBLE, word.findViewById(R.id.word_SpeechButton).getVisibility());
		Cursor history = app(word).getDB().FetchHistory();
		assertEquals(2, history.getCount());

		// houses is not found exactly, so Locate finishes the word screen and leaves a word
		// pending for the main screen.
		findword.invoke(page, "houses");
		shadowOf(getMainLooper()).idle();
		word.findViewById(R.id.word_LocateButton).performClick();
		assertTrue(word.isFinishing());
		// onResume is called directly so the main screen acts on the pending word, after which the
		// pending word is gone.
		main.onResume();
		assertEquals("house", ((EditText) main.findViewById(R.id.main_searchEditText)).getText().toString());
		assertFalse(app(main).haveWordToLocate());
	}

	@Test
	public void speechSaysTheWordOrToastsWithoutAConnection() throws Exception {
		WordActivity word = open("casa");
		View speech = word.findViewById(R.id.word_SpeechButton);
		assertEquals(View.VISIBLE, speech.getVisibility());
		speech.performClick();
		assertEquals("casa", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// With no active network the click shows a toast instead of speaking.
		shadowOf(word.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		speech.performClick();
		assertEquals(word.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAdShowsUnlessRoamingAndThe101stArticleOffersTheFullVersion() throws Exception {
		Activity main = install();
		search(main, "house");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// Set to 99 so the next article opened is the 100th.
		prefs.edit().putInt("TranslationsMade", 99).commit();

		Activity word = tapRow(main, 0);
		LinearLayout ads = (LinearLayout) word.findViewById(R.id.word_AdLinearLayout);
		assertEquals(View.GONE, word.findViewById(R.id.word_OfferFullVer).getVisibility());
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// The 100th article still shows the ad, and the counter reaches 100.
		assertEquals(100, prefs.getInt("TranslationsMade", 0));

		word = tapRow(main, 0);
		// The 101st shows the offer instead of the ad, and the counter restarts at 0.
		assertEquals(View.VISIBLE, word.findViewById(R.id.word_OfferFullVer).getVisibility());
		assertEquals(View.GONE, word.findViewById(R.id.word_AdLinearLayout).getVisibility());
		assertEquals(0, prefs.getInt("TranslationsMade", -1));
		word.findViewById(R.id.word_ButtonGetFull).performClick();
		assertEquals("market://details?id=" + word.getString(R.string.linktofull),
				shadowOf(word).getNextStartedActivity().getDataString());

		// A connected mobile network that is marked as roaming.
		NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		roaming.setRoaming(true);
		shadowOf(word.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(roaming);
		word = tapRow(main, 0);
		// Roaming hides both the ad and the offer, while translations are still counted.
		assertEquals(View.GONE, word.findViewById(R.id.word_OfferFullVer).getVisibility());
		assertEquals(View.GONE, word.findViewById(R.id.word_AdLinearLayout).getVisibility());
		assertEquals(1, prefs.getInt("TranslationsMade", 0));
	}
}
