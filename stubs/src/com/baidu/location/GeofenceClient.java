// Stand-in for the location SDK's geofence client: only the result callback type is used.
package com.baidu.location;

/** Holder of the geofence result callback type. */
public final class GeofenceClient {
	private GeofenceClient() {
	}

	/** Result of adding geofences. */
	public interface OnAddBDGeofencesResultListener {
		void onAddBDGeofencesResult(int resultCode, String message);
	}
}
