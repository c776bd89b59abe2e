// Stand-in for the location SDK's listener interface.
package com.baidu.location;

/** Receives fixes delivered by LocationClient on the main thread. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
