/*
 * Holds one store's geofence: a point given by lat and lon plus a radius that starts at 20.
 */
package com.meldaro.merchant.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CBFGeofence {
	public int gfId;
	public int storeId; 
	public float lat; 
	public float lon; 
	public int radius = 20;
}
