// Stand-in for the map SDK's overlay description base.
package com.baidu.mapapi.map;

/** Describes an overlay; BaiduMap.addOverlay turns it into one. */
public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
