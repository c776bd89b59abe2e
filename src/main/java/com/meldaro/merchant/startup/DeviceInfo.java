/*
 * Derives a name-based UUID from manufacturer, model and serial, so the same inputs always give
 * the same string. getIdentifier returns null until load has run.
 */
package com.meldaro.merchant.startup;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable, URL-safe identifier of this device for the vendor URLs, computed once by load().
 */
public final class DeviceInfo {

	private static String identifier;

	public static synchronized void load() {
		if (identifier == null) {
			String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.SERIAL;
			// nameUUIDFromBytes gives a version 3 UUID: 36 characters of lower-case hex and
			// hyphens.
			identifier = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
		}
	}

	public static synchronized String getIdentifier() {
		return identifier;
	}
}
