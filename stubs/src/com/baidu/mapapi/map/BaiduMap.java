// Stand-in for the map SDK's map controller: keeps the map status, the view size
// (given by MapView on layout) and a list of overlays that a run can read.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Map state and overlays of one MapView. */
public class BaiduMap {
	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private volatile MapStatus status = new MapStatus(new LatLng(39.9042, 116.4074), 12f);
	private volatile int width;
	private volatile int height;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Called by MapView when its size changes. */
	void setViewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Projection getProjection() {
		return new Projection(status, width, height);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void clear() {
		overlays.clear();
		view.postInvalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		view.postInvalidate();
		return overlay;
	}

	/** A copy of the overlays, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Applies the update, then tells the status listener (start, change, finish). */
	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.postInvalidate();
		OnMapStatusChangeListener l = statusListener;
		if (l != null) {
			l.onMapStatusChangeStart(status);
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	/** Delivers a click on the marker to the listener; false when there is none. */
	public boolean clickMarker(Marker marker) {
		return markerListener != null && markerListener.onMarkerClick(marker);
	}

	/** Map status changes. */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** Marker clicks; true when handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
