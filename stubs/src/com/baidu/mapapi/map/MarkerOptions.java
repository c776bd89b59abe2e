// Stand-in for the map SDK's marker description.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** Chained description of a Marker. */
public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private String title;
	private Bundle extraInfo;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	@Override
	Overlay createOverlay() {
		// The icon is not passed on, so the image set by icon() is never drawn.
		return new Marker(position, title, extraInfo);
	}
}
