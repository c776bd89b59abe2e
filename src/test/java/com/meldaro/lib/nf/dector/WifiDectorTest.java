/*
 * Drives the WifiDector service with shadowed Wi-Fi scan results and reads the check-in and
 * check-out calls it makes from the recording ApiServer. The start helper stores the member id in
 * shared preferences under the key that the intent's memberKey extra names, then creates and
 * starts the service. scanResults replaces what the shadow WifiManager returns on the next scan,
 * so a test changes what the service sees between clock advances.
 */
package com.meldaro.lib.nf.dector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class WifiDectorTest extends AppTest {

	private ServiceController<WifiDector> start(long memberId) {
		// Zero means no member: the preference is left unset, so the service starts without an id,
		// as the third test needs.
		if (memberId != 0) {
			app.getSharedPreferences("MERCHANT_APPS_PREF", 0).edit().putLong("staffId", memberId).commit();
		}
		Intent intent = new Intent(app, WifiDector.class).putExtra("serverHost", app.getString(R.string.server_url))
				.putExtra("memberKey", "staffId");
		return Robolectric.buildService(WifiDector.class, intent).create().startCommand(0, 1);
	}

	private void scanResults(ScanResult... results) {
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Arrays.asList(results)));
	}

	private static ScanResult scan(String bssid, int level) {
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		r.SSID = "net";
		r.capabilities = "[ESS]";
		r.level = level;
		return r;
	}

	/** The staff records since the mark (a scan also reaches the app's own check-in receiver). */
	private static List<String> records(int from) {
		List<String> all = ApiServer.records();
		return all.subList(from, all.size()).stream().filter(r -> r.startsWith("staff")).collect(Collectors.toList());
	}

	@Test
	public void checksInAtTheStoreBeaconAndOutWhenItIsGone() throws Exception {
		// ApiServer records build up across tests, so each test counts only from the size at its
		// own start.
		int mark = ApiServer.records().size();
		scanResults(scan("11:22:33:44:55:66", -50), scan("AA:BB:CC:00:00:01", -59));
		WifiDector dector = start(7001).get();
		advance(1000);

		// Of the two results, only the store BSSID at -59 is checked in, and exactly one check-in
		// record carries it with member 7001.
		assertTrue(waitFor(() -> "AA:BB:CC:00:00:01".equals(dector.checkInBssid)));
		assertEquals(List.of("staffCheckIn bssid=AA:BB:CC:00:00:01 memberId=7001"), records(mark));
		// Another 5 s with the same scan keeps the check-in, so a repeated sighting sends nothing
		// new.
		advance(5000);
		assertEquals("AA:BB:CC:00:00:01", dector.checkInBssid);
		// The store BSSID drops out of the results, and after 10 s the service has cleared
		// checkInBssid and recorded a check-out for the BSSID it held.
		scanResults(scan("11:22:33:44:55:66", -50));
		advance(10_000);
		assertNull(dector.checkInBssid);
		assertTrue(waitFor(() -> records(mark).size() == 2));
		assertEquals("staffCheckOut bssid=AA:BB:CC:00:00:01 memberId=7001", records(mark).get(1));
	}

	@Test
	public void sendsOnlyResultsWithinTenDbOfTheStrongest() throws Exception {
		int mark = ApiServer.records().size();
		// The store BSSID is a full 10 dB below the strongest at -50, so it is left out, whereas
		// the -59 of the first test, 9 dB below, was kept. That is why the check-in here reports
		// an empty bssid.
		scanResults(scan("11:22:33:44:55:66", -50), scan("AA:BB:CC:00:00:01", -60));
		start(7002);
		advance(1000);

		assertTrue(waitFor(() -> records(mark).size() == 1));
		assertEquals("staffCheckIn bssid= memberId=7002", records(mark).get(0));
	}

	@Test
	public void sendsNothingWithoutAMemberIdAndChecksOutWhenDestroyed() throws Exception {
		int mark = ApiServer.records().size();
		scanResults(scan("AA:BB:CC:00:00:01", -50));
		ServiceController<WifiDector> controller = start(0);
		advance(1000);

		// The member id is set only after the service has started; a later scan period picks it up
		// and checks in as 7003.
		app.getSharedPreferences("MERCHANT_APPS_PREF", 0).edit().putLong("staffId", 7003).commit();
		advance(5000);
		assertTrue(waitFor(() -> controller.get().checkInBssid != null));
		// Destroying the service while it is checked in must still send the check-out for the same
		// BSSID and member.
		controller.destroy();
		assertTrue(waitFor(() -> records(mark).size() == 2));
		assertEquals(List.of("staffCheckIn bssid=AA:BB:CC:00:00:01 memberId=7003",
				"staffCheckOut bssid=AA:BB:CC:00:00:01 memberId=7003"), records(mark));
	}
}
