/*
 * Tests geofence triggering by the Wi-Fi scan receiver. Each test resets the receiver's static
 * state, grants location permissions, and syncs four geofences into the local database. A scan is
 * simulated by setting the GPS last known fix and sending a connectivity broadcast, and triggers
 * are counted from the records ApiServer keeps. The tests show that the smallest geofence
 * containing the fix is triggered, that locating is throttled, and that leaving every geofence
 * resets the current id to 0.
 */
package com.meldaro.mobile.zanlife.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.lib.geofence.GeofenceSyncer;
import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.vo.Geofence;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class GeofenceTriggerTest extends AppTest {
	private ImageUrlBuilder session;

	@Before
	public void syncGeofences() throws Exception {
		// These statics would otherwise carry over between tests, for example a lastLocateTime
		// that blocks locating.
		setStatic(com.meldaro.lib.nf.receiver.WifiScanResultReceiver.class, "scanning", false);
		setStatic(WifiScanResultReceiver.class, "locationClient", null);
		setStatic(WifiScanResultReceiver.class, "lastLocateTime", 0L);
		// A geofence id of 0 means the device is in no geofence.
		ImageUrlBuilder.setGeofenceId(0);
		session = ImageUrlBuilder.getInstance(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// An empty scan result list gives the receiver something to read.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
		new GeofenceSyncer().sync(app, session.getServerUrl(), session.getCompanyKey());
		// Tests start only after the sync has stored all four geofences.
		assertTrue(waitFor(() -> BeaconDatabase.getInstance(app).selectAll(Geofence.class).size() == 4));
	}

	/** A scan broadcast at this fix, past the receiver's 2 s throttle. */
	private void scanAt(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Idling the main looper delivers the broadcast before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long triggers(int gfId) {
		// The trailing space keeps gfId=3 from also matching gfId=30 and similar.
		String line = "geofenceTrigger gfId=" + gfId + " appId=" + AppIdHelper.getAppId(app) + " ";
		return ApiServer.records().stream().filter(r -> r.startsWith(line)).count();
	}

	@Test
	public void aScanLocatesAndTriggersTheSmallestGeofenceHoldingTheFixOnceThereIsOne() throws Exception {
		// A first broadcast with no fix, then 3000 ms, puts the fix below past the 2 s throttle.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		advance(3000);
		scanAt(31.2400, 121.4900);
		advance(1000);

		// Only geofence 3 is triggered, once, and the record carries the fix and message id 203.
		assertTrue(waitFor(() -> triggers(3) == 1));
		assertTrue(ApiServer.records().contains("geofenceTrigger gfId=3 appId=" + AppIdHelper.getAppId(app)
				+ " lat=31.24 lon=121.49 msgId=203"));
		assertEquals(3, ImageUrlBuilder.getGeofenceId());
	}

	@Test
	public void locatesAtMostEveryFiveMinutesTriggersOnlyAChangedGeofenceAndResetsOutsideAll() throws Exception {
		scanAt(31.2400, 121.4900);
		assertTrue(waitFor(() -> triggers(3) == 1));
		// Straight after a locate, the next scan does not locate again, so the stored location
		// keeps the first fix.
		scanAt(31.3000, 121.6000);
		assertEquals(31.24, session.getLastLocation().getLatitude(), 1e-9);

		// Zeroing lastLocateTime gets round the five-minute wait; a fix still inside geofence 3
		// updates the location without a second trigger.
		setStatic(WifiScanResultReceiver.class, "lastLocateTime", 0L);
		scanAt(31.2401, 121.4901);
		assertEquals(31.2401, session.getLastLocation().getLatitude(), 1e-9);
		setStatic(WifiScanResultReceiver.class, "lastLocateTime", 0L);
		scanAt(31.3000, 121.6000);
		// A fix outside every geofence resets the id to 0.
		assertEquals(0, ImageUrlBuilder.getGeofenceId());

		setStatic(WifiScanResultReceiver.class, "lastLocateTime", 0L);
		// Moving into geofence 2 triggers it once, while geofence 3's count stays at 1.
		scanAt(31.2380, 121.4850);
		assertTrue(waitFor(() -> triggers(2) == 1));
		assertEquals(1, triggers(3));
	}
}
