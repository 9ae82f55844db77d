/*
 * Base of the tests. Before each test the device is set up as StartApp does and AsyncTasks run
 * inline on the calling thread, so a tap on Install completes the whole download before
 * performClick returns; after each test the server is stopped unless the test has already taken
 * it. The helpers chain StartApp.launch and follow to reach each screen the way a user would.
 */
package com.mibeza.dictionary.enportug2.free;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test base: the device set up as StartApp does, and the user's steps through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class InstalledApp {
	/**
	 * Tests may stop, replace or null this server.
	 */
	HttpServer server;

	@Before
	public void device() throws Exception {
		server = StartApp.device();
		// Inline execution replaces the AsyncTask executor for the whole test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Launches the app and taps Install; returns the install screen. */
	static Activity tapInstall() throws Exception {
		Activity dbcopy = StartApp.launch();
		dbcopy.findViewById(R.id.dbc_buttonInstall).performClick();
		// Idling runs the results the task posted back to the main thread, such as starting the
		// next screen.
		shadowOf(getMainLooper()).idle();
		return dbcopy;
	}

	/** Installs; returns the activity the app then shows. */
	Activity install() throws Exception {
		// Follows whatever screen the install screen started once the install finished.
		return StartApp.follow(shadowOf(tapInstall()).getNextStartedActivity());
	}

	/** The installed dict.db, in the folder stored under dbpath. */
	static File dictFile(Activity activity) {
		// dbpath holds the folder the install chose.
		return new File(PreferenceManager.getDefaultSharedPreferences(activity).getString("dbpath", ""), "dict.db");
	}

	/** Types the query and returns the list it shows. */
	static ListView search(Activity main, String query) {
		((EditText) main.findViewById(R.id.main_searchEditText)).setText(query);
		// The search field's watcher has already refreshed the list by the time this returns.
		return (ListView) main.findViewById(R.id.main_listView);
	}

	/** Taps a row of the main screen's list and returns the screen that it starts. */
	static Activity tapRow(Activity main, int position) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.main_listView);
		// A null view is passed because MainActivity's listener uses only the position.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return StartApp.follow(shadowOf(main).getNextStartedActivity());
	}

	/** Installs, searches for the query and opens its first row. */
	WordActivity open(String query) throws Exception {
		Activity main = install();
		search(main, query);
		// Opens the first row of the results.
		return (WordActivity) tapRow(main, 0);
	}

	static MyApplication app(Activity activity) {
		return (MyApplication) activity.getApplication();
	}
}
