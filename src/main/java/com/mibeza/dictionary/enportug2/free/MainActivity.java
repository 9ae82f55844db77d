/*
 * Main screen: one list whose cursor comes from the database according to listMode, either search
 * results for the search text and direction, or the favourites, or the history. Every control
 * changes listMode or direction and then calls showList, which swaps the adapter's cursor and
 * shows Clear only outside search mode. Tapping a row goes through openWord, which records the
 * entry in the history and starts WordActivity with the entry as extras. onResume reapplies the
 * theme and forwards this screen's resume, pause and destroy to MyApplication.
 */
package com.mibeza.dictionary.enportug2.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class MainActivity extends Activity
{
	// 0 lists the search results, 1 the favorites, 2 the history
	int listMode = 0;
	// 0 searches both directions, 1 English to Portuguese, 2 Portuguese to English
	Integer direction = 0;
	/**
	 * Created once in onCreate with no cursor; showList supplies every later cursor through
	 * changeCursor.
	 */
	SimpleCursorAdapter adapter;
	// The theme's list text colour, set on each resume
	int textcolor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.main);

	  //=================List=====================================
	  ListView list = (ListView) findViewById(R.id.main_listView);
	  // Flags 0 register no content observer, so the list changes only when showList hands over a
	  // new cursor; each row shows the caseword column in text1.
	  adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
			  new String[] { "caseword" }, new int[] { android.R.id.text1 }, 0) {
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent)
		  {
			  // Rows are recycled and the theme may change between resumes, so each row is
			  // recoloured every time it is bound. The list is first filled from onResume, after
			  // textcolor has been set.
			  TextView row = (TextView) super.getView(position, convertView, parent);
			  row.setTextColor(textcolor);
			  return row;
		  }
	  };
	  list.setAdapter(adapter);

	  list.setOnItemClickListener(new OnItemClickListener(){
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		  {
			  // The position is passed rather than the id, because favourites and history rows
			  // keep the dictionary id in dict_id, not in _id.
			  openWord(getDictId(position));
		  }
	  });

	  // A long click on a history row removes it from the history
	  list.setOnItemLongClickListener(new OnItemLongClickListener(){
		  @Override
		  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		  {
			  // Returning false outside history mode leaves the long click unhandled, so search
			  // and favourites rows are never removed.
			  if (listMode != 2)
				  return false;
			  MyApplication appState = (MyApplication)getApplicationContext();
			  appState.getDB().RemoveWordFromHistory(getDictId(position));
			  showList();
			  return true;
		  }
	  });

	  //=================Search===================================
	  EditText searchtext = (EditText) findViewById(R.id.main_searchEditText);
	  searchtext.addTextChangedListener(new TextWatcher(){
		  @Override
		  public void afterTextChanged(Editable s)
		  {
			  // Any edit returns the list to search mode, even while the favourites or the history
			  // are shown.
			  listMode = 0;
			  showList();
		  }

		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		  @Override
		  public void onTextChanged(CharSequence s, int start, int before, int count) {}
	  });

	  //=================BUTTONS==================================
	  final Button directionbutton = (Button) findViewById(R.id.main_DirectionButton);
	  // direction indexes the directions array directly, so that array needs at least three
	  // entries.
	  directionbutton.setText(getResources().getStringArray(R.array.directions)[direction]);
	  directionbutton.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View v)
		  {
			  // Cycles 0, 1, 2, 0. In the tests, "Ca" lists casa, Cat and cavalo in mode 0, only
			  // Cat in mode 1 and casa and cavalo in mode 2.
			  direction = (direction + 1) % 3;
			  directionbutton.setText(getResources().getStringArray(R.array.directions)[direction]);
			  listMode = 0;
			  showList();
		  }
	  });

	  OnClickListener listbuttons = new OnClickListener(){
		  @Override
		  public void onClick(View v)
		  {
			  // Any button other than Favorites that uses this listener selects the history.
			  listMode = v.getId() == R.id.main_FavoritesButton ? 1 : 2;
			  showList();
		  }
	  };
	  findViewById(R.id.main_FavoritesButton).setOnClickListener(listbuttons);
	  findViewById(R.id.main_HistoryButton).setOnClickListener(listbuttons);

	  // Shown only with the favorites or the history, and clears the one shown
	  Button clearbutton = (Button) findViewById(R.id.main_ClearButton);
	  clearbutton.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View v)
		  {
			  MyApplication appState = (MyApplication)getApplicationContext();
			  // In search mode Clear is gone, so this branch runs only for the list actually
			  // shown: 1 clears favourites and 2 clears history.
			  if (listMode == 1)
				  appState.getDB().ClearFavorites();
			  else
				  appState.getDB().ClearHistory();
			  showList();
		  }
	  });
	}

	@Override
	public void onResume()
	{
		super.onResume();

		MyApplication appState = (MyApplication)getApplicationContext();
		// MyApplication's resume runs before the theme is read; the tests show the application
		// starting the install screen from here when dict.db is missing.
		appState.onResume();

		getWindow().setBackgroundDrawableResource(appState.getBackground());
		findViewById(R.id.main_topLinearLayout).setBackgroundResource(appState.getTopBackground());
		int buttoncolor = getResources().getColor(appState.getButtonColor());
		((Button) findViewById(R.id.main_DirectionButton)).setTextColor(buttoncolor);
		((Button) findViewById(R.id.main_FavoritesButton)).setTextColor(buttoncolor);
		((Button) findViewById(R.id.main_HistoryButton)).setTextColor(buttoncolor);
		((Button) findViewById(R.id.main_ClearButton)).setTextColor(buttoncolor);

		textcolor = getResources().getColor(appState.getTextColor());
		TextView updatetext = (TextView) findViewById(R.id.main_updateText);
		updatetext.setTextColor(textcolor);
		// Boolean.TRUE.equals treats a null flag as false, so the notice shows only when an update
		// is positively required.
		updatetext.setVisibility(Boolean.TRUE.equals(appState.getDBUpdateRequired()) ? View.VISIBLE : View.GONE);

		// A word that WordActivity's Locate could not find exactly is searched for here; the
		// search field's watcher then shows the list.
		if (appState.haveWordToLocate())
			((EditText) findViewById(R.id.main_searchEditText)).setText(appState.getWordToLocate());
		else
			showList();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MyApplication appState = (MyApplication)getApplicationContext();
		appState.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MyApplication appState = (MyApplication)getApplicationContext();
		appState.onDestroy();
	}

	/**
	 * Setting the search text fires the watcher, which forces listMode to 0 and calls this, so a
	 * located word always lands in search mode.
	 */
	private void showList()
	{
		MyApplication appState = (MyApplication)getApplicationContext();
		Cursor cur;
		if (listMode == 1)
			cur = appState.getDB().FetchFavorites();
		else if (listMode == 2)
			cur = appState.getDB().FetchHistory();
		else
		{
			EditText searchtext = (EditText) findViewById(R.id.main_searchEditText);
			// The query uses the current text and direction; an empty field lists the dictionary
			// from its first word, 16 rows starting with Book in the tests.
			cur = appState.getDB().fetchWordsByQuery(searchtext.getText().toString(), direction);
		}
		// changeCursor also closes the cursor it replaces, so old results are not leaked.
		adapter.changeCursor(cur);
		// Clear is shown only with the favourites or the history, which keeps its click handler
		// out of search mode.
		findViewById(R.id.main_ClearButton).setVisibility(listMode == 0 ? View.GONE : View.VISIBLE);
	}

	// Search rows carry the dictionary _id; favorites and history rows keep it in dict_id.
	private Integer getDictId(int position)
	{
		// For a cursor adapter getItem returns the shared cursor moved to that row, so it is read
		// at once and not kept.
		Cursor cur = (Cursor) adapter.getItem(position);
		// listMode is always set before showList builds the list, so the column chosen here
		// matches the rows being tapped.
		return cur.getInt(cur.getColumnIndex(listMode == 0 ? "_id" : "dict_id"));
	}

	private void openWord(Integer dict_id)
	{
		MyApplication appState = (MyApplication)getApplicationContext();
		// The full entry, including its HTML description, is fetched again by dictionary id
		// whichever list the row came from.
		Cursor cur = appState.getDB().fetchDescrsByQuery(dict_id);
		// When the id matches no entry nothing is started, and the cursor is still closed below.
		if (cur.moveToFirst())
		{
			String word = cur.getString(cur.getColumnIndex("word"));
			String caseword = cur.getString(cur.getColumnIndex("caseword"));
			Integer dir = cur.getInt(cur.getColumnIndex("direction"));

			// History is written before the word screen starts; the tests find the opened entry's
			// dict_id as the first history row.
			appState.getDB().SetHistoryItemByQuery(word, caseword, dir, dict_id);

			// WordActivity reads these extras by the same keys.
			Intent i = new Intent(getBaseContext(), WordActivity.class);
			i.putExtra("descrhtml", cur.getString(cur.getColumnIndex("descr")));
			i.putExtra("word", word);
			i.putExtra("caseword", caseword);
			i.putExtra("direction", dir);
			i.putExtra("dictid", dict_id);
			startActivity(i);
		}
		// The cursor is closed only after its strings and numbers have been copied into the
		// intent.
		cur.close();
	}
}
