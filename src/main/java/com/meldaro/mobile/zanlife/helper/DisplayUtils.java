/*
 * Reads the screen width and picks a store's theme colour. A colour string is parsed when it is
 * readable; otherwise a palette entry chosen by store id gives each store the same colour on every
 * call.
 */
package com.meldaro.mobile.zanlife.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public final class DisplayUtils {
	/**
	 * Colours for stores without a theme colour of their own, chosen by store id.
	 */
	private static final int[] PALETTE = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA };

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The store's theme colour, e.g. "#E53935"; a missing or unreadable one gives a palette colour.
	 */
	public static int getThemeColor(Context context, int storeId, String themeColor) {
		if (!TextUtils.isEmpty(themeColor)) {
			// Color.parseColor throws IllegalArgumentException for text it can't read; the
			// exception is swallowed and the palette is used.
			try {
				return Color.parseColor(themeColor);
			} catch (IllegalArgumentException e) {
			}
		}
		// For example, store id 7 gives index 7 % 5 = 2, which is the third entry.
		return PALETTE[Math.abs(storeId) % PALETTE.length];
	}

	public static GradientDrawable getThemeDrawable(Context context, int storeId, String themeColor) {
		// Each call makes a new rectangle drawable, so changing one doesn't affect the others.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getThemeColor(context, storeId, themeColor));
		return drawable;
	}
}
