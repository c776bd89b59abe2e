/*
 * Holds one Volley ImageLoader per application context. The loader is backed by an in-memory LRU
 * bitmap cache and by the request queue that RequestManager owns. Calling getInstance with a
 * different application context builds a new holder, which starts with an empty cache.
 */
package com.meldaro.mobile.zanlife.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.meldaro.lib.nf.core.RequestManager;

/**
 * The request queue and an image loader with a memory cache, shared by the app's screens.
 */
public final class ImageLoaderProvider {
	private static ImageLoaderProvider instance;

	private final Context appContext;
	private final ImageLoader imageLoader;

	private ImageLoaderProvider(Context appContext) {
		this.appContext = appContext;
		// The limit is in bytes because sizeOf returns each bitmap's byte count. For example, 4
		// MiB holds four 512×512 ARGB_8888 bitmaps of 1 MiB each before the least recently used
		// one is evicted.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// getRequestQueue reads appContext, so appContext has to be assigned before this line
		// runs.
		imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized ImageLoaderProvider getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new ImageLoaderProvider(app);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return RequestManager.getInstance(appContext).getRequestQueue();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
