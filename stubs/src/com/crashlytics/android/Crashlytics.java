// Stand-in for the crash reporter: logs uncaught exceptions, then hands them on.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/** Crash logging through android.util.Log. */
public final class Crashlytics {
	private static final String TAG = "Crashlytics";
	private static boolean started;

	private Crashlytics() {
	}

	/** Installs (once) an uncaught-exception handler that logs and calls the previous handler. */
	public static synchronized void start(Context context) {
		if (started) {
			return;
		}
		started = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
