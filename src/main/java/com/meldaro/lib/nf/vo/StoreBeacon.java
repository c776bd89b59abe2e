/*
 * Links a store to a beacon identifier whose kind is given by one of the two type constants. It is
 * annotated for the StoreBeacons table and ignores unknown JSON properties.
 */
package com.meldaro.lib.nf.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name="StoreBeacons", orderBy="", descending=true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreBeacon implements Serializable {
	private static final long serialVersionUID = 3581795549695290824L;
	
	public static final int BEACON_TYPE_WIFI = 1; 
	public static final int BEACON_TYPE_BLE = 2; 
	
	public int storeId;
	/**
	 * Expected to hold BEACON_TYPE_WIFI or BEACON_TYPE_BLE.
	 */
	public int beaconType;
	public String beaconId;
	public String wifiPwd;
}
