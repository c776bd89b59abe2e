// Stand-in for the map SDK's marker image factory.
package com.baidu.mapapi.map;

/** Makes BitmapDescriptors. */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
