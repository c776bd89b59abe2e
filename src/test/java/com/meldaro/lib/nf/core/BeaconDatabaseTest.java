/*
 * Checks that the beacon lookup ignores letter case and returns only rows of beacon type 1, using
 * StoreBeacon rows built by the local helper.
 */
package com.meldaro.lib.nf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldaro.AppTest;
import com.meldaro.lib.nf.vo.StoreBeacon;

import java.util.Arrays;

import org.junit.Test;

public class BeaconDatabaseTest extends AppTest {

	@Test
	public void findBeaconIgnoresCaseAndMatchesOnlyWifiBeacons() {
		BeaconDatabase db = BeaconDatabase.getInstance(app);
		db.insertAll(Arrays.asList(beacon(4, 2, "ble0001"), beacon(5, 1, "AbCdEf000001")));

		StoreBeacon found = db.findBeacon("abcdef000001");
		assertEquals(5, found.storeId);
		assertEquals(1, found.beaconType);
		assertEquals("AbCdEf000001", found.beaconId);
		// The identifier is stored, but its row has type 2, so null here shows the type filter;
		// the next line shows that an unknown identifier also gives null.
		assertNull(db.findBeacon("ble0001"));
		assertNull(db.findBeacon("abcdef000002"));
	}

	private static StoreBeacon beacon(int storeId, int type, String id) {
		StoreBeacon b = new StoreBeacon();
		b.storeId = storeId;
		b.beaconType = type;
		b.beaconId = id;
		return b;
	}
}
