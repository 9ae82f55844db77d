/*
 * Checks the main screen after a real install: searching by prefix in each direction, the empty
 * search, opening a row and its history entry, the favourites and history lists with long-click
 * removal and Clear, and what onResume does with the update notice or a missing dictionary.
 */
package com.mibeza.dictionary.enportug2.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends InstalledApp {

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	@Test
	public void searchesByPrefixInEachDirection() throws Exception {
		Activity main = install();
		ListView list = search(main, "Ca");
		assertEquals(Arrays.asList("casa", "Cat", "cavalo"), rows(list));
		View direction = main.findViewById(R.id.main_DirectionButton);
		direction.performClick();
		assertEquals(Arrays.asList("Cat"), rows(list));
		direction.performClick();
		assertEquals(Arrays.asList("casa", "cavalo"), rows(list));
		direction.performClick();
		// The third click brings back both directions with all three words.
		assertEquals(3, list.getCount());
	}

	@Test
	public void theEmptySearchFieldListsTheDictionaryFromItsFirstWord() throws Exception {
		ListView list = search(install(), "");
		assertEquals(16, list.getCount());
		assertEquals("Book", rows(list).get(0));
	}

	@Test
	public void openingARowRecordsItInHistoryAndShowsTheWord() throws Exception {
		Activity main = install();
		search(main, "hou");
		Intent word = tapRow(main, 0).getIntent();
		assertEquals(WordActivity.class.getName(), word.getComponent().getClassName());
		assertEquals("house", word.getStringExtra("word"));
		assertEquals("House", word.getStringExtra("caseword"));
		assertEquals(1, word.getIntExtra("direction", 0));
		assertEquals(1, word.getIntExtra("dictid", 0));
		// The description is passed as HTML, starting with the word's transcription.
		assertTrue(word.getStringExtra("descrhtml").startsWith("<tr>haʊs</tr>"));
		Cursor history = app(main).getDB().FetchHistory();
		assertTrue(history.moveToFirst());
		assertEquals(1, history.getInt(history.getColumnIndex("dict_id")));
	}

	@Test
	public void favouritesAndHistoryListOpenRemoveAndClear() throws Exception {
		Activity main = install();
		// Favourite dictionary id 9 is written directly to the database.
		app(main).getDB().SetFavoriteItemByQuery("casa", "casa", 2, 9);
		search(main, "hot");
		// Opening the "hot" row makes the first history entry; opening casa from the favourites
		// later makes the second.
		tapRow(main, 0);
		View clear = main.findViewById(R.id.main_ClearButton);
		// Clear is hidden in search mode.
		assertEquals(View.GONE, clear.getVisibility());

		main.findViewById(R.id.main_FavoritesButton).performClick();
		ListView list = (ListView) main.findViewById(R.id.main_listView);
		assertEquals(Arrays.asList("casa"), rows(list));
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals(9, tapRow(main, 0).getIntent().getIntExtra("dictid", 0));
		clear.performClick();
		// Clear in favourites mode empties the favourites.
		assertEquals(0, list.getCount());

		main.findViewById(R.id.main_HistoryButton).performClick();
		List<String> history = rows(list);
		assertEquals(2, history.size());
		// The long-click listener is called directly on row 0, which removes the first history
		// entry and leaves the second.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(history.subList(1, 2), rows(list));
		clear.performClick();
		assertEquals(0, list.getCount());
		// Clear in history mode empties the history in the database too.
		assertFalse(app(main).getDB().FetchHistory().moveToFirst());
	}

	@Test
	public void resumingShowsTheUpdateNoticeOrGoesBackToInstallWithoutADictionary() throws Exception {
		MainActivity main = (MainActivity) install();
		View notice = main.findViewById(R.id.main_updateText);
		assertEquals(View.GONE, notice.getVisibility());
		app(main).setDBUpdateRequired(true);
		// Calling onResume directly reruns the theme and notice code on the live screen.
		main.onResume();
		assertEquals(View.VISIBLE, notice.getVisibility());

		main.onPause();
		// dict.db is deleted while paused; on resume the application itself starts the install
		// screen.
		dictFile(main).delete();
		main.onResume();
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(DBCopyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(StartApp.follow(next).findViewById(R.id.dbc_buttonInstall).isEnabled());
	}
}
