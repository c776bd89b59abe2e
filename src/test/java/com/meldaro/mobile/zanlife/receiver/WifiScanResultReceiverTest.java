/*
 * Drives the app's Wi-Fi receiver with fake scan lists, SCAN_RESULTS_AVAILABLE and
 * CONNECTIVITY_CHANGE broadcasts and shadowed Wi-Fi and connectivity managers. Results are checked
 * through the beacon database, the "WifiScanResultReceiver" shared preferences, configured
 * networks, started activities and the lines ApiServer records. Every test first resets the static
 * fields of both the library receiver and the app receiver, because those fields would otherwise
 * carry one test's scans into the next. Tests note records().size() before acting and read only
 * the lines added after that point, since the records keep growing for the whole JVM.
 */
package com.meldaro.mobile.zanlife.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.vo.StoreBeacon;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.activity.NFMsgProxyActivity;
import com.meldaro.mobile.zanlife.activity.NFQueryWifPwdActivity;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

public class WifiScanResultReceiverTest extends AppTest {
	/**
	 * This is the library's receiver, a separate class from the WifiScanResultReceiver of this
	 * package; its private statics can only be reset by reflection.
	 */
	private static final Class<?> LIB = com.meldaro.lib.nf.receiver.WifiScanResultReceiver.class;
	private WifiManager wifi;
	private ImageUrlBuilder session;

	@Before
	public void resetReceiver() throws Exception {
		setStatic(LIB, "checkedBeaconIds", new ArrayList<String>());
		setStatic(LIB, "scanning", false);
		setStatic(WifiScanResultReceiver.class, "locationClient", null);
		setStatic(WifiScanResultReceiver.class, "lastLocateTime", 0L);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		session = ImageUrlBuilder.getInstance(app);
		// MediaInfo(500, 0) gives every sound a 500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	private static ScanResult scan(String bssid, String ssid, int level) {
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		r.SSID = ssid;
		// Every result claims WPA2-PSK, and the password question is later expected to receive
		// exactly this string as its "cap" extra.
		r.capabilities = "[WPA2-PSK-CCMP]";
		r.level = level;
		return r;
	}

	private void scanResults(ScanResult... results) {
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void storeOneBeacon() {
		StoreBeacon b = new StoreBeacon();
		b.storeId = 1;
		b.beaconType = StoreBeacon.BEACON_TYPE_WIFI;
		b.beaconId = "aabbcc000001";
		// The password is stored encoded with ParamEncoder, in the same form the receiver reads
		// back from the database.
		b.wifiPwd = ParamEncoder.encode("coffee2024");
		// Inserting the beacon directly spares a test from waiting for the beacon sync from the
		// server.
		BeaconDatabase.getInstance(app).insertAll(Arrays.asList(b));
	}

	private List<String> records(int from) {
		List<String> all = ApiServer.records();
		// Example: if mark is 5 and seven lines are recorded, only the last two are returned.
		return all.subList(from, all.size());
	}

	/** Opens the password question, types the password and connects, as the user would. */
	private NFQueryWifPwdActivity answer(Intent ask, String password) throws InterruptedException {
		// setup() runs create, start and resume, so the activity's dialog exists before the
		// password is typed.
		NFQueryWifPwdActivity query = Robolectric.buildActivity(NFQueryWifPwdActivity.class, ask).setup().get();
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		// In this dialog the button that connects is BUTTON_NEGATIVE.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Toasts and configured networks are checked only after the activity is finishing, that
		// is, once the connect attempt is over.
		assertTrue(waitFor(query::isFinishing));
		return query;
	}

	private static Intent ask(String cap) {
		// These extras match the ones the receiver sends after a failed connect, so the
		// typed-password tests can start the question without a scan.
		return new Intent(RuntimeEnvironment.getApplication(), NFQueryWifPwdActivity.class).putExtra("storeId", 1)
				.putExtra("beaconId", "aabbcc000001").putExtra("ssid", "BundCoffee-Guest").putExtra("cap", cap);
	}

	private long pref(String name) {
		// The default of -1 tells an unset value apart from the 0 written for lastCheckInStoreId
		// when the user leaves.
		return app.getSharedPreferences("WifiScanResultReceiver", Context.MODE_PRIVATE).getLong(name, -1);
	}

	/** Checks in at store 1's beacon, then lets a scan past the two-second throttle see only another network. */
	private void checkInThenScanOnlyAnotherNetwork() throws Exception {
		scanResults(scan("AA:BB:CC:00:00:01", "BundCoffee-Guest", -50));
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Waiting for a started activity and then taking it with getNextStartedActivity consumes
		// the store's arrival message, so a later start can only be the leave message.
		assertTrue(waitFor(() -> session.getCurrentStore() != null && shadowOf(app).getNextStartedActivity() != null));

		scanResults(scan("11:22:33:44:55:66", "Other", -40));
		// Setting lastReceiverTime to now before the second scan is expected to leave the check-in
		// in place until a CONNECTIVITY_CHANGE broadcast follows.
		WifiScanResultReceiver.putPrefLong(app, "lastReceiverTime", System.currentTimeMillis());
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	}

	@Test
	public void beaconInScanAutoConnectsChecksInAndOpensTheStoresMessage() throws Exception {
		int mark = ApiServer.records().size();
		// The beacon comes second, behind a stronger unknown network (-40 against -50 dBm), so it
		// must be found even when it is neither first nor strongest.
		scanResults(scan("11:22:33:44:55:66", "Other", -40), scan("AA:BB:CC:00:00:01", "BundCoffee-Guest", -50));
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The beacon arrives through the server sync, so the test waits for it before sending the
		// connectivity broadcast.
		assertTrue(waitFor(() -> BeaconDatabase.getInstance(app).findBeacon("aabbcc000001") != null));
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");

		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		// WifiConfiguration needs ASCII SSIDs and keys wrapped in double quotes.
		assertEquals("\"BundCoffee-Guest\"", added.SSID);
		assertEquals("\"coffee2024\"", added.preSharedKey);
		// getLastEnabledNetwork returns a pair of network id and the disableOthers flag, and the
		// id must be the id of the network that was just added.
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && session.getCurrentStore() != null));
		// The BSSID appears in the record as the app sent it, here in beacon-id form, lower-case
		// and without colons.
		assertTrue(records(mark).contains("checkIn storeId=1 bssid=aabbcc000001 appId=" + AppIdHelper.getAppId(app)));
		assertEquals("Bund Coffee Roasters", session.getCurrentStore().name);
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals(NFMsgProxyActivity.class.getName(), message.getComponent().getClassName());
		StoreEvent event = (StoreEvent) message.getSerializableExtra("storeEventValue");
		assertEquals(1, event.storeId);
		assertEquals(2, event.eventId);
		assertArrayEquals(new long[] {10, 200, 10, 100}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void checksInAtMostEveryTwoMinutesAndOnlyANewStoreAsksForItsMessage() throws Exception {
		storeOneBeacon();
		// With a connected Wi-Fi network already active, the test expects the scan to add no
		// network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Push is turned off for store 1, so the check-in should be the only new record and no
		// message should be started.
		session.setInStorePushEnabled(1, false);
		int mark = ApiServer.records().size();
		scanResults(scan("AA:BB:CC:00:00:01", "BundCoffee-Guest", -50));
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertTrue(waitFor(() -> pref("lastCheckInStoreId") == 1 && queued() == 0));
		assertEquals(1, records(mark).size());
		assertNull(shadowOf(app).getNextStartedActivity());

		session.setInStorePushEnabled(1, true);
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		assertEquals(0, queued());
		long checkedIn = pref("lastCheckInTime");
		// Moving the last check-in back 121 000 ms puts it one second past the two-minute limit,
		// so the next connectivity change checks in again.
		WifiScanResultReceiver.putPrefLong(app, "lastCheckInTime", checkedIn - 121_000);
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		assertTrue(waitFor(() -> pref("lastCheckInTime") > checkedIn - 121_000 && queued() == 0));
		assertEquals(2, records(mark).size());
		// The second check-in is for the same store, so no message is started even though push is
		// now on.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void leavingChecksOutOnceTheTwoSecondThrottleAllowsAndAsksForTheLeaveMessage() throws Exception {
		storeOneBeacon();
		int mark = ApiServer.records().size();
		checkInThenScanOnlyAnotherNetwork();
		assertEquals(1, pref("lastCheckInStoreId"));
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		// lastCheckInStoreId is set to 0 at once when the user leaves.
		assertEquals(0, pref("lastCheckInStoreId"));
		assertNull(session.getCurrentStore());
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		// The check-out must be the newest record.
		assertEquals("checkOut appId=" + AppIdHelper.getAppId(app), records(mark).get(records(mark).size() - 1));
		StoreEvent leave = (StoreEvent) shadowOf(app).getNextStartedActivity().getSerializableExtra("storeEventValue");
		assertEquals("https://www.example.com/bund-coffee/menu", leave.detail);
		assertArrayEquals(new long[] {10, 200, 10, 100}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void leavingWithNoNetworkSendsTheCheckOutTenSecondsLaterWithoutHoldingTheReceiver() throws Exception {
		storeOneBeacon();
		int mark = ApiServer.records().size();
		checkInThenScanOnlyAnotherNetwork();
		// A null active network means there is no connectivity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		long start = System.nanoTime();
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		// The broadcast must return well within 5 s, so the 10 s delay cannot come from waiting
		// inside onReceive.
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
		assertEquals(0, pref("lastCheckInStoreId"));
		String checkOut = "checkOut appId=" + AppIdHelper.getAppId(app);
		assertFalse(records(mark).contains(checkOut));
		// Only after the clock moves 10 000 ms may the check-out be recorded.
		advance(10_000);
		assertTrue(waitFor(() -> records(mark).contains(checkOut)));
	}

	@Test
	public void failedConnectAsksForThePasswordAndAWrongOneForgetsTheBeacon() throws Exception {
		storeOneBeacon();
		// With this failure set, ShadowWifiManager.addNetwork returns -1, so auto-connect fails
		// and the question must be started during the broadcast itself.
		shadowOf(wifi).setAddNetworkFailure();
		scanResults(scan("AA:BB:CC:00:00:01", "BundCoffee-Guest", -50));
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(NFQueryWifPwdActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(1, ask.getIntExtra("storeId", 0));
		assertEquals("aabbcc000001", ask.getStringExtra("beaconId"));
		assertEquals("BundCoffee-Guest", ask.getStringExtra("ssid"));
		assertEquals("[WPA2-PSK-CCMP]", ask.getStringExtra("cap"));
		assertEquals(0, queued());

		answer(ask, "wrong");
		assertEquals("Could not connect. Please check the password.", toast());
		// After the wrong answer, the next connectivity change is expected to start the password
		// question again.
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		assertEquals(NFQueryWifPwdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typedPasswordConnectsToTheStoresWifi() throws Exception {
		NFQueryWifPwdActivity query = answer(ask("[WPA2-PSK-CCMP]"), "coffee2024");
		assertEquals("Connected to the store's Wi-Fi.", toast());
		WifiManager wm = (WifiManager) query.getSystemService(Context.WIFI_SERVICE);
		assertEquals("\"coffee2024\"", wm.getConfiguredNetworks().get(0).preSharedKey);
	}

	@Test
	public void aWepStoreNetworkIsAddedOnceWithItsKeyAndNoPskSetup() throws Exception {
		answer(ask("[WEP]"), "coffee");
		assertEquals(1, wifi.getConfiguredNetworks().size());
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"coffee\"", added.wepKeys[0]);
		// A WEP network puts its key in wepKeys[0] and must not set WPA_PSK key management.
		assertFalse(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}
}
