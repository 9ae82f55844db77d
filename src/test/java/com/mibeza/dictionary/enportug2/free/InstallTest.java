/*
 * Drives installation end to end against the local server: a fresh install and relaunch, a
 * reinstall when dict.db differs in size or fav.db is missing, a download cut short by leaving the
 * screen, no free space anywhere, and the server being down. AsyncTasks run inline as InstalledApp
 * sets up, except in the interruption test, which moves them to a background thread so the
 * download can be held mid-body.
 */
package com.mibeza.dictionary.enportug2.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

public class InstallTest extends InstalledApp {

	@Test
	public void installsFromTheServerThenRelaunchesStraightToTheMainScreen() throws Exception {
		Activity dbcopy = StartApp.launch();
		// The text shows free space per store and what the download needs: 0.02 MB here.
		assertEquals("Phone memory: 100.0 MB free\nSD card: 100.0 MB free\n0.02 MB required\n",
				((TextView) dbcopy.findViewById(R.id.dbc_commenttext)).getText().toString());

		Activity main = install();
		assertTrue(main instanceof MainActivity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertTrue(prefs.getBoolean("basewascreated", false));
		String dbpath = prefs.getString("dbpath", "");
		assertTrue(dbpath.startsWith(Environment.getExternalStorageDirectory().getPath()));
		// dict.db unpacked to 12288 bytes on the card, fav.db was created beside it and the
		// downloaded zip was removed.
		assertEquals(12288, new File(dbpath, "dict.db").length());
		assertTrue(new File(dbpath, "fav.db").exists());
		assertFalse(new File(dbpath, "dict.db.zip").exists());

		// A second launch goes straight to the main screen, since basewascreated is set and the
		// files are in place.
		assertTrue(StartApp.launch() instanceof MainActivity);
	}

	@Test
	public void aDictionaryOfAnotherSizeIsInstalledAgainKeepingTheFavourites() throws Exception {
		Activity main = install();
		// A favourite is saved before the dictionary is replaced, to show that fav.db survives the
		// reinstall.
		app(main).getDB().SetFavoriteItemByQuery("casa", "casa", 2, 9);
		// The app is paused, as when leaving it, before its files are changed.
		app(main).onPause();
		File dict = dictFile(main);
		// Appending ten bytes makes dict.db's size differ from the expected one, so the next
		// launch returns to the install screen and removes the old file.
		try (FileOutputStream out = new FileOutputStream(dict, true)) {
			out.write(new byte[10]);
		}
		Activity dbcopy = StartApp.launch();
		assertTrue(dbcopy instanceof DBCopyActivity);
		assertFalse(dict.exists());
		assertTrue(install() instanceof MainActivity);
		assertTrue(app(main).getDB().IsInFavorites(9));
	}

	@Test
	public void aMissingFavouritesFileIsInstalledAgain() throws Exception {
		Activity main = install();
		app(main).onPause();
		// fav.db lives in the same folder as dict.db.
		File fav = new File(dictFile(main).getParent(), "fav.db");
		fav.delete();
		assertTrue(StartApp.launch() instanceof DBCopyActivity);
		assertTrue(install() instanceof MainActivity);
		assertTrue(fav.exists());
	}

	@Test
	public void leavingDuringTheDownloadStopsItAndInstallWorksOnReturn() throws Exception {
		// The path of the configured URL is where the server's handler is replaced.
		String path = new URL(RuntimeEnvironment.getApplication().getString(R.string.dictweblocation)).getPath();
		byte[] zip = Files.readAllBytes(Paths.get("stubs/dictserver/dict.zip"));
		CountDownLatch sent = new CountDownLatch(1), left = new CountDownLatch(1);
		server.removeContext(path);
		// The full length is declared but only 100 bytes are sent; the handler then blocks until
		// the test has left the screen, so the app is caught mid-download.
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, zip.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(zip, 0, 100);
				body.flush();
				sent.countDown();
				left.await();
				body.write(zip, 100, zip.length - 100);
			} catch (InterruptedException e) {
			}
		});
		// A single background thread runs the download, so performClick returns while the handler
		// is still blocked.
		ExecutorService background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<DBCopyActivity> dbcopy = Robolectric.buildActivity(DBCopyActivity.class).setup();
		dbcopy.get().findViewById(R.id.dbc_buttonInstall).performClick();
		// Waits until the first bytes are out, so the download has surely started before the
		// screen is left.
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		dbcopy.pause().stop();
		// Only after the screen has been stopped is the rest of the body released.
		left.countDown();
		background.shutdown();
		// Waiting for the background task to end settles its outcome before the preference is
		// checked.
		assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
		// The interrupted download left the app uninstalled.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(dbcopy.get()).getBoolean("basewascreated", false));

		// A new server brings back the default handler for the download path.
		server.stop(0);
		server = StartApp.device();
		// Back to inline execution, so the second install completes within performClick.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Returning restarts and resumes the same activity, and Install works from there.
		dbcopy.restart().resume().get().findViewById(R.id.dbc_buttonInstall).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(StartApp.follow(shadowOf(dbcopy.get()).getNextStartedActivity()) instanceof MainActivity);
	}

	@Test
	public void withNoFreeSpaceInstallStaysDisabled() throws Exception {
		// Clearing the registered stats and removing the card leaves no store with space.
		ShadowStatFs.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity dbcopy = StartApp.launch();
		assertFalse(dbcopy.findViewById(R.id.dbc_buttonInstall).isEnabled());
		// The comment shows the nomemavailable text followed by the requirement.
		assertEquals(dbcopy.getString(R.string.nomemavailable) + " 0.02 MB required\n",
				((TextView) dbcopy.findViewById(R.id.dbc_commenttext)).getText().toString());
	}

	@Test
	public void withTheServerDownTheChoicesComeBack() throws Exception {
		// server is nulled so the after-test step does not stop it a second time.
		server.stop(0);
		server = null;
		Activity dbcopy = tapInstall();
		assertEquals(dbcopy.getString(R.string.copydberror),
				((TextView) dbcopy.findViewById(R.id.dbc_status)).getText().toString());
		assertTrue(dbcopy.findViewById(R.id.dbc_buttonInstall).isEnabled());
		assertTrue(dbcopy.findViewById(R.id.dbc_cardRadioButton).isEnabled());
		// A failed download starts no other screen.
		assertNull(shadowOf(dbcopy).getNextStartedActivity());
	}
}
