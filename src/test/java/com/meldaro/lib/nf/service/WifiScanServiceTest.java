/*
 * Exercises WifiScanService's scan throttling on the fake clock, counting scans by the
 * results-available broadcasts sent to the app. still() backdates lastMotionTime by 1.5 s, and
 * accelerometer() feeds readings straight into onSensorChanged. Together they let a test control
 * both motion inputs without a real sensor.
 */
package com.meldaro.lib.nf.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.meldaro.AppTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class WifiScanServiceTest extends AppTest {
	private WifiScanService service;

	@Before
	public void createService() {
		ScanResult other = new ScanResult();
		other.BSSID = "11:22:33:44:55:66";
		other.SSID = "Other";
		other.capabilities = "[ESS]";
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Arrays.asList(other)));
		service = Robolectric.buildService(WifiScanService.class).create().get();
	}

	private long scans() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction())).count();
	}

	private void still() {
		// Sets lastMotionTime 1.5 s in the past, based on the wall clock rather than the advanced
		// fake clock.
		service.lastMotionTime = System.currentTimeMillis() - 1500;
	}

	private void accelerometer(float x, float y, float z) {
		service.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
				new float[] {x, y, z}).build());
	}

	@Test
	public void scansEveryFiveSecondsWhileThePhoneMoves() {
		// With no sensor input and lastMotionTime as created, the first scan fires exactly at 5000
		// ms and not a millisecond earlier.
		advance(4999);
		assertEquals(0, scans());
		advance(1);
		assertEquals(1, scans());
	}

	@Test
	public void skipsScansWhileStillAndEveryThirtySecondsWithTheScreenOff() {
		// The first reading sets a baseline and a second identical one is no motion, so both
		// periods skip their scan. A 0.5 change on x counts as motion, and the next period scans.
		accelerometer(0f, 0f, 9.8f);
		still();
		advance(5000);
		assertEquals(0, scans());
		accelerometer(0f, 0f, 9.8f);
		advance(5000);
		assertEquals(0, scans());
		accelerometer(0.5f, 0f, 9.8f);
		advance(5000);
		assertEquals(1, scans());

		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// With the screen off, a zero lastMotionTime still lets the next 5 s tick scan. After
		// that, scans are held to one every 30 s: 29 999 ms add none, and one more millisecond
		// gives the third.
		service.lastMotionTime = 0;
		advance(5000);
		assertEquals(2, scans());
		advance(29_999);
		assertEquals(2, scans());
		advance(1);
		assertEquals(3, scans());
	}
}
