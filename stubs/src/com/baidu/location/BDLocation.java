// Stand-in for the location SDK's fix: a plain latitude/longitude/address holder.
package com.baidu.location;

/** A location fix; the address is null when none is known. */
public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
