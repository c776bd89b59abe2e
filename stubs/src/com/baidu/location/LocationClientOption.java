// Stand-in for the location SDK's options: the values are only stored.
package com.baidu.location;

/** Options for LocationClient; kept but not acted on by the stand-in. */
public class LocationClientOption {
	boolean needAddress;
	String coorType;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
