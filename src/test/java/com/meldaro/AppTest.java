/*
 * Shared setup and helpers for the Robolectric tests. Before each test it takes the application,
 * starts ApiServer on the port in server_url, and clears library singletons through reflection.
 * Clearing them stops a database or preferences object bound to an earlier test's application from
 * carrying over. The helpers drive the paused main looper, count what is waiting on the shared
 * Volley queue, and read the latest toast, dialog or started intent.
 */
package com.meldaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import apiserver.ApiServer;

import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.core.RequestManager;
import com.meldaro.mobile.zanlife.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: the app runs in Robolectric against the stand-in API server (started once per
 * JVM on the port server_url names), with the library's per-process singletons cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app's requests reach ApiServer only when server_url names a port.
		ApiServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
		setStatic(BeaconDatabase.class, "instance", null);
		setStatic(com.meldaro.lib.nf.receiver.WifiScanResultReceiver.class, "preferences", null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on cls itself; a static field is set by
		// passing null as the target object.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper, where the server's answers arrive, until the condition holds.
	 */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// This sets a 10 s deadline; on timeout the method returns false, so a caller's assertTrue
		// fails instead of hanging.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			// The sleep gives network threads time to finish, and idle then runs the callbacks
			// they posted to the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** Lets the app's clock run on, with what falls due on the main looper. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, post-create and resume, and makes it
		// visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextStarted(Activity activity) {
		// Each call takes the next recorded start off the list, so repeated calls see the starts
		// in order; returns null when none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The requests the app's one queue has not yet answered (none is cancelled). */
	protected int queued() {
		int[] n = {0};
		// The filter counts each request and returns false, because a positive count is never
		// below 0, so nothing is cancelled. The one-element array lets the lambda change the
		// count; three pending requests give 3.
		RequestManager.getInstance(app).getRequestQueue().cancelAll(r -> ++n[0] < 0);
		return n[0];
	}

	/** Taps each view in the group, as a user may tap anything a screen shows. */
	protected static void tapEach(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only direct children are clicked, in index order.
			group.getChildAt(i).performClick();
		}
	}

	protected static String toast() {
		// Returns null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
