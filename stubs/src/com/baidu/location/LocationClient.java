// Stand-in for the location SDK's client: reads the platform's last known location
// (LocationManager: GPS, then network, then passive) and delivers it on the main looper. While
// started without a fix it keeps trying, each second, until one appears or it is stopped.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Location client backed by LocationManager's last known location. */
public class LocationClient {
	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
	private static final long RETRY_MILLIS = 1000;

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// The option is stored but never read, so setIsNeedAddress(true) still leaves getAddrStr
		// null.
		this.option = option;
	}

	/** The platform's last known fix (the platform has no address, so getAddrStr is null), or null. */
	public BDLocation getLastKnownLocation() {
		for (String provider : PROVIDERS) {
			// This gives the platform's own WGS84 coordinates whatever coorType was set; the real
			// SDK converts them to the requested system.
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null) {
				BDLocation loc = new BDLocation();
				loc.setLatitude(l.getLatitude());
				loc.setLongitude(l.getLongitude());
				return loc;
			}
		}
		return null;
	}

	public void start() {
		started = true;
		postDelivery();
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(delivery);
	}

	public void requestLocation() {
		if (started) {
			postDelivery();
		}
	}

	private void postDelivery() {
		mainHandler.removeCallbacks(delivery);
		mainHandler.post(delivery);
	}

	/** Delivers the current fix; while started without one, it tries again each second. */
	private final Runnable delivery = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation loc = getLastKnownLocation();
			if (loc == null) {
				mainHandler.postDelayed(this, RETRY_MILLIS);
				return;
			}
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
		}
	};
}
