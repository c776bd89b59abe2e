// Stand-in for the map SDK's bounds type: a plain latitude/longitude rectangle.
package com.baidu.mapapi.model;

/** Rectangle spanned by the points given to its Builder. */
public class LatLngBounds {
	/**
	 * Corners are plain degrees in this stub, while the SDK's LatLngBounds exposes them as
	 * northeast and southwest LatLng fields.
	 */
	private final double south;
	private final double west;
	private final double north;
	private final double east;

	LatLngBounds(double south, double west, double north, double east) {
		this.south = south;
		this.west = west;
		this.north = north;
		this.east = east;
	}

	public boolean contains(LatLng p) {
		return p.latitude >= south && p.latitude <= north && p.longitude >= west && p.longitude <= east;
	}

	public LatLng getCenter() {
		return new LatLng((south + north) / 2, (west + east) / 2);
	}

	/** Collects points; build() gives the smallest rectangle holding them. */
	public static class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng p) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(south, west, north, east);
		}
	}
}
