/*
 * Gives two ids. getAppId makes a random UUID on its first call and keeps it in private
 * preferences, so it lasts until the app's data is cleared. getDeviceId prefers the system
 * ANDROID_ID and falls back to that app id.
 */
package com.meldaro.merchant.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Ids of this installation and of this device.
 */
public final class AppIdHelper {

	/**
	 * A random id made on first use and kept in the preferences.
	 */
	public static synchronized String getAppId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MERCHANT_APPS_PREF",
				Context.MODE_PRIVATE);
		String appId = prefs.getString("appId", null);
		if (appId == null) {
			appId = UUID.randomUUID().toString();
			// apply writes in the background. synchronized stops two threads in this process from
			// each making a different id on first use.
			prefs.edit().putString("appId", appId).apply();
		}
		return appId;
	}

	/**
	 * ANDROID_ID, or the app id when there is none.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return deviceId != null ? deviceId : getAppId(context);
	}
}
