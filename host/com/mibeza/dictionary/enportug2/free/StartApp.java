/*
 * Runs the app under Robolectric the way a device would. device() registers free space on the data
 * and card partitions, marks the card mounted and starts the dictionary HTTP server at the address
 * the app reads from its dictweblocation string. launch() asks the package manager for the
 * launcher intent and hands it to follow(), which builds each activity, drains the main looper and
 * recurses into whatever activity was just started, so the caller gets the screen the app settles
 * on. print() then walks that screen's view tree. The caller owns the returned server and must
 * stop it, as start() does in a finally block.
 */
package com.mibeza.dictionary.enportug2.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dictserver.DictServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's host: starts the app in Robolectric as Android would, from the manifest's launcher
 * activity, on a device with free storage, a mounted card and the stand-in dictionary server
 * running, follows the activities it starts and prints the screen it reaches.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * The device's part: 100 MB free in phone memory (the data partition) and on a mounted card,
	 * and the server.
	 */
	public static HttpServer device() throws Exception {
		// The same 25600 blocks are registered as total, free and available, so each partition
		// reads as wholly free; the install screen's test expects this to appear as 100.0 MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 25600, 25600, 25600);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The server listens on the very address the app takes from its own resources, so the
		// app's download reaches it unchanged.
		return DictServer.start(app.getString(R.string.dictweblocation));
	}

	/** Starts the launcher activity, as the home screen does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Starts the activity that the intent names and then each one that it starts in turn,
	 * pausing and stopping the one left behind (and destroying it if it finished).
	 */
	public static Activity follow(Intent intent) throws Exception {
		// The intent must name a component, since its class name is loaded here; an activity that
		// cannot be cast to Activity fails with ClassCastException.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, postCreate, resume and visible, as a
		// real launch would.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		// Work the activity posted to the main looper runs now, so an activity started from that
		// work is also seen on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// followed only once.
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		// Recursion ends when nothing was started or the intent is implicit, such as a market
		// link, which has no component to build.
		if (next == null || next.getComponent() == null)
			return controller.get();
		controller.pause().stop();
		// Only a finished activity is destroyed; one left behind unfinished stays stopped, as on a
		// device's back stack.
		if (controller.get().isFinishing())
			controller.destroy();
		// Each hop adds one level of recursion until a screen starts nothing further.
		return follow(next);
	}

	/** Prints the visible texts of the screen, one a line; (o) marks a checked choice. */
	public static void print(View view) {
		// A hidden view ends the walk for its whole subtree, so children of a gone layout are
		// never printed.
		if (!view.isShown())
			return;
		// Empty texts are skipped. A checked, disabled radio button labelled SD card prints as
		// "(o) SD card  [disabled]"; a plain label prints its text alone.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println((view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(o) " : "( ) ") : "")
					+ ((TextView) view).getText() + (view.isEnabled() ? "" : "  [disabled]"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void start() throws Exception {
		// The device is set up before launching, so the first screen already sees the free space,
		// the mounted card and the server.
		HttpServer server = device();
		try {
			Activity activity = launch();
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
		} finally {
			// stop(0) closes the server at once; doing it in finally frees the port even when
			// launch or print throws.
			server.stop(0);
		}
	}
}
