// Stand-in for the map SDK's overlay base.
package com.baidu.mapapi.map;

import android.os.Bundle;

/** An item drawn on the map. */
public class Overlay {
	private final Bundle extraInfo;

	Overlay(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
