// Stand-in for the map SDK's marker image handle.
package com.baidu.mapapi.map;

/** A marker image, by drawable resource id. */
public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
