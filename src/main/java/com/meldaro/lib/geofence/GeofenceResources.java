/*
 * Exposes a single raw alert resource id as a public constant.
 */
package com.meldaro.lib.geofence;

import com.meldaro.resources.R;

public final class GeofenceResources {
	// Android resource id
	public static final int resourceId = R.raw.alert;

}
