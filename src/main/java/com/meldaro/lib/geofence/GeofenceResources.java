package com.meldaro.lib.geofence;

/**
 * resourceId is a compile-time constant, so callers keep its value until they are recompiled.
 */
public final class GeofenceResources {
	// Android resource id
	public static final int resourceId = 2131099649;

}
