// Stand-in for the map SDK's camera change: the map status to move to.
package com.baidu.mapapi.map;

/** The status a map moves to; made by MapStatusUpdateFactory. */
public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
