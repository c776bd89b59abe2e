/*
 * Tests BLEScanService against Robolectric's Bluetooth shadows. The service registers a single LE
 * scan callback, which the tests feed with shadow devices, and each reported beacon shows up as a
 * FOUND_BLE_DEVICE broadcast whose beaconId extra is the device name. After creating the service a
 * test advances 100 ms for the first scan to begin, then calls cycle once per scan period on the
 * fake clock.
 */
package com.meldaro.lib.nf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.meldaro.AppTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class BLEScanServiceTest extends AppTest {
	private BluetoothAdapter adapter;

	@Before
	public void enableBluetooth() throws Exception {
		// The scanning flag is static and outlives any one service, so it is reset before each
		// test to keep one test's state from reaching the next.
		setStatic(BLEScanService.class, "scanning", false);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		return d;
	}

	private List<String> found() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.meldaro.nf.ble.action.FOUND_BLE_DEVICE".equals(i.getAction()))
				.map(i -> i.getStringExtra("beaconId")).collect(Collectors.toList());
	}

	/** One scan cycle: the scan starts, these devices answer, the scan ends 1 s later and pauses 2 s. */
	private void cycle(BluetoothDevice... devices) {
		BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
		int rssi = -80;
		for (BluetoothDevice d : devices) {
			// Rssi rises by 10 per device, giving -70, then -60 and so on, so the last device
			// passed is always the strongest one.
			callback.onLeScan(d, rssi += 10, new byte[0]);
		}
		advance(1000);
		// The callback must be unregistered after 1 s; this is how the end of a scan is observed.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		advance(2000);
	}

	@Test
	public void broadcastsTheStrongestNewBeacon() {
		Robolectric.buildService(BLEScanService.class).create();
		advance(100);
		cycle(device("00:00:00:00:00:01", "beacon-1"), device("00:00:00:00:00:02", "beacon-2"));

		// beacon-2 answered at -60 against -70 for beacon-1, and only the strongest is broadcast.
		assertEquals(List.of("beacon-2"), found());
	}

	@Test
	public void rebroadcastsOnlyABeaconThatVanishedAndCameBackAndStopsWhenDestroyed() {
		ServiceController<BLEScanService> controller = Robolectric.buildService(BLEScanService.class).create();
		controller.get().lastMotionTime = 0;
		BluetoothDevice beacon = device("00:00:00:00:00:01", "beacon-1");
		advance(100);
		// The unnamed device is stronger at -60 but is not broadcast, and beacon-1 is. In the next
		// cycle beacon-1 is still present, so it is not broadcast again.
		cycle(beacon, device("00:00:00:00:00:03", null));
		cycle(beacon);
		assertEquals(List.of("beacon-1"), found());
		// An empty cycle marks beacon-1 as gone, so when it returns in the following cycle it is
		// broadcast a second time.
		cycle();
		cycle(beacon);
		assertEquals(List.of("beacon-1", "beacon-1"), found());

		// destroyed right after a scan began: that scan's pending end must not start another 2 s later
		controller.destroy();
		// The pending 1 s scan end plus the 2 s pause add up to 3 s, so by 3.5 s any restarted
		// scan would have left a registered callback.
		advance(3500);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void doesNotScanWithBluetoothOff() {
		shadowOf(adapter).setEnabled(false);
		Robolectric.buildService(BLEScanService.class).create();
		advance(3000);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aDeviceWithoutBluetoothStartsAndStopsTheServiceWithoutScanning() throws Exception {
		// With the shadow reporting no Bluetooth support, the service must still be created and
		// destroyed without scanning or broadcasting.
		setStatic(ShadowBluetoothAdapter.class, "isBluetoothSupported", false);
		ServiceController<BLEScanService> controller = Robolectric.buildService(BLEScanService.class).create();
		advance(3000);
		controller.destroy();
		assertTrue(found().isEmpty());
	}
}
