/*
 * Checks that GeofenceSyncer fills BeaconDatabase with beacons and geofences from the server. Also
 * checks that a second sync within the hour sends no request until resetSyncTime clears the stored
 * time.
 */
package com.meldaro.lib.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldaro.AppTest;
import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.vo.Geofence;
import com.meldaro.lib.nf.vo.StoreBeacon;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.R;

import java.util.Arrays;

import org.junit.Test;

public class GeofenceSyncerTest extends AppTest {

	private void sync() {
		new GeofenceSyncer().sync(app, app.getString(R.string.server_url), app.getString(R.string.company_key));
	}

	@Test
	public void syncFillsTheBeaconsAndGeofences() throws Exception {
		BeaconDatabase db = BeaconDatabase.getInstance(app);
		sync();

		// Waits until both the beacon row and all four geofence rows have arrived.
		assertTrue(waitFor(() -> db.findBeacon("aabbcc000001") != null && db.selectAll(Geofence.class).size() == 4));
		StoreBeacon beacon = db.findBeacon("aabbcc000001");
		assertEquals(1, beacon.storeId);
		// The Wi-Fi password is stored encoded; decoding it gives back the plain text.
		assertEquals("coffee2024", ParamEncoder.decode(beacon.wifiPwd));
		assertEquals(2, db.findBeacon("AABBCC000002").storeId);
	}

	@Test
	public void syncRunsAtMostHourlyUntilTheTimeIsReset() throws Exception {
		BeaconDatabase db = BeaconDatabase.getInstance(app);
		sync();
		// Waiting for the last beacon as well ensures the first sync has finished before the
		// marker row is added.
		assertTrue(waitFor(() -> db.selectAll(Geofence.class).size() == 4 && db.findBeacon("aabbcc000006") != null));
		Geofence marker = new Geofence();
		marker.gfId = 99;
		// The server never sends this geofence, so whether it survives shows whether a later sync
		// rewrote the table.
		db.insertAll(Arrays.asList(marker));

		sync();
		// No request is queued and the count is still 4 + 1, so this sync was skipped.
		assertEquals(0, queued());
		assertEquals(5, db.selectAll(Geofence.class).size());

		GeofenceSyncer.resetSyncTime(app);
		sync();
		// After the reset, a real sync replaces the table: the marker is dropped and the server's
		// four geofences remain.
		assertTrue(waitFor(() -> db.selectAll(Geofence.class).stream().noneMatch(g -> g.gfId == 99)));
		assertEquals(4, db.selectAll(Geofence.class).size());
	}
}
