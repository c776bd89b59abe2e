/*
 * Keeps one Volley RequestQueue in a static field and creates it lazily in getInstance. When
 * getInstance is called from a different application context, the old queue is stopped and
 * replaced, so callers should go through getInstance rather than hold on to a queue.
 */
package com.meldaro.lib.nf.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Hands out the application's one Volley request queue.
 */
public final class RequestManager {
	private static RequestManager instance;

	private final Context appContext;
	private final RequestQueue queue;

	private RequestManager(Context appContext) {
		this.appContext = appContext;
		queue = Volley.newRequestQueue(appContext);
	}

	/**
	 * One instance per application; a new application (as in a new test) gets a new queue.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The check is by identity on the application context, so any activity or service of the
		// same app maps to the same instance.
		if (instance == null || instance.appContext != app) {
			if (instance != null) {
				instance.queue.stop();
			}
			instance = new RequestManager(app);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return queue;
	}
}
