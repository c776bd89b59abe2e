/*
 * Converts a Baidu location reading into a platform Location, so Location's own distance methods
 * can be used on it.
 */
package com.meldaro.mobile.zanlife.helper;

import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;

public final class CoordinateConverter {
	/**
	 * The fix as an Android Location, so distances can be measured; null stays null.
	 */
	public static Location toLocation(BDLocation bdLocation) {
		if (bdLocation == null) {
			return null;
		}
		// Only latitude and longitude are copied; the provider name is fixed, and time and
		// accuracy stay unset.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(bdLocation.getLatitude());
		location.setLongitude(bdLocation.getLongitude());
		return location;
	}
}
