package com.mibeza.dictionary.enportug2.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class InstallTest extends InstalledApp {

	@Test
	public void installsFromTheServerThenRelaunchesStraightToTheMainScreen() throws Exception {
		Activity dbcopy = StartApp.launch();
		assertEquals("Phone memory: 100.0 MB free\nSD card: 100.0 MB free\n0.02 MB required\n",
				((TextView) dbcopy.findViewById(R.id.dbc_commenttext)).getText().toString());

		Activity main = install();
		assertTrue(main instanceof MainActivity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertTrue(prefs.getBoolean("basewascreated", false));
		String dbpath = prefs.getString("dbpath", "");
		assertTrue(dbpath.startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertEquals(12288, new File(dbpath, "dict.db").length());
		assertTrue(new File(dbpath, "fav.db").exists());
		assertFalse(new File(dbpath, "dict.db.zip").exists());

		assertTrue(StartApp.launch() instanceof MainActivity);
	}

	@Test
	public void aDictionaryOfAnotherSizeIsInstalledAgainKeepingTheFavourites() throws Exception {
		Activity main = install();
		app(main).getDB().SetFavoriteItemByQuery("casa", "casa", 2, 9);
		app(main).onPause();
		File dict = dictFile(main);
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
	public void withNoFreeSpaceInstallStaysDisabled() throws Exception {
		ShadowStatFs.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity dbcopy = StartApp.launch();
		assertFalse(dbcopy.findViewById(R.id.dbc_buttonInstall).isEnabled());
		assertEquals(dbcopy.getString(R.string.nomemavailable) + " 0.02 MB required\n",
				((TextView) dbcopy.findViewById(R.id.dbc_commenttext)).getText().toString());
	}

	@Test
	public void withTheServerDownTheChoicesComeBack() throws Exception {
		server.stop(0);
		server = null;
		Activity dbcopy = tapInstall();
		assertEquals(dbcopy.getString(R.string.copydberror),
				((TextView) dbcopy.findViewById(R.id.dbc_status)).getText().toString());
		assertTrue(dbcopy.findViewById(R.id.dbc_buttonInstall).isEnabled());
		assertTrue(dbcopy.findViewById(R.id.dbc_cardRadioButton).isEnabled());
		assertNull(shadowOf(dbcopy).getNextStartedActivity());
	}
}
