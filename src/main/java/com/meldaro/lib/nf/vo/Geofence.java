/*
 * Describes a circular region by latitude, longitude and radius. It is annotated for the Geofences
 * table, and unknown JSON properties are ignored when it is read. toLocation turns the centre into
 * an android Location.
 */
package com.meldaro.lib.nf.vo;

import android.location.Location;
import android.location.LocationManager;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name="Geofences", orderBy="", descending=true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Geofence implements Serializable {
	private static final long serialVersionUID = 4884776702928115977L;
	
	public int gfId;
	public float lat;
	public float lon;
	public int radius;

	public Location toLocation() {
		Location loc = null;
		// Returns null if either coordinate is exactly 0, so points on the equator or prime
		// meridian give no Location, and callers must handle null.
		if (this.lat != 0 && this.lon != 0) {
			loc = new Location(LocationManager.NETWORK_PROVIDER);
			loc.setLatitude(this.lat);
			loc.setLongitude(this.lon);
		}
		return loc;
	}
}
