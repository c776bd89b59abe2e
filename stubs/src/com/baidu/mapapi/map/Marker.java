// Stand-in for the map SDK's marker overlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** A marker at a position, with a title. */
public class Marker extends Overlay {
	private final LatLng position;
	private final String title;

	Marker(LatLng position, String title, Bundle extraInfo) {
		super(extraInfo);
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
