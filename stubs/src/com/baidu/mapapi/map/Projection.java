// Stand-in for the map SDK's projection: Web Mercator with 256 px tiles at scale 2^zoom,
// the map's centre placed at the centre of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Geographic to screen conversion for one map status and view size. */
public class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng p) {
		// These are Web Mercator pixels with 256 px tiles; the real map uses its own coordinate
		// system, so its points differ.
		double size = 256 * Math.pow(2, status.zoom);
		double x = (worldX(p.longitude) - worldX(status.target.longitude)) * size + width / 2.0;
		double y = (worldY(p.latitude) - worldY(status.target.latitude)) * size + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/** Mercator x in [0, 1] from west to east. */
	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Mercator y in [0, 1] from north to south. */
	private static double worldY(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
