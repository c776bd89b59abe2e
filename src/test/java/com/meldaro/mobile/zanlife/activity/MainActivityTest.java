/*
 * Covers the nearby-store list on the main screen. It tests loading pages around a GPS fix,
 * paging, reloading when the fix moves, pull to refresh and network errors. It also tests the
 * hidden sales-mode switch on the title and the wifi and register prompts at start. A last known
 * GPS location is set on the shadow LocationManager, and the clock is advanced past the
 * five-second fallback so the first page loads. Several tests read the activity's fields and call
 * listListener or errorListener directly to feed pages or errors without the server.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.meldaro.AppTest;
import com.meldaro.lib.nf.core.RequestManager;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	/**
	 * Kept so tests can pause, resume or rotate the same activity that loaded() created.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Grants fine location first, then serves the fix as the last known GPS location.
	 */
	private void setFix(double lat, double lon) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Launches at People's Square and waits for the first page, which the 5 s fallback loads. */
	private MainActivity loaded() throws InterruptedException {
		setFix(31.2304, 121.4737);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		MainActivity main = controller.get();
		// Advancing 5000 ms makes the fallback fire, so the first page loads even without a fresh
		// location update.
		advance(5000);
		assertTrue(waitFor(() -> main.storeList.size() == 15));
		return main;
	}

	private static String first(MainActivity main) {
		// The first store is read at position 1, so one row sits before the stores in the list.
		return ((SimpleStore) main.storeListView.getItemAtPosition(1)).name;
	}

	private static View title(MainActivity main) {
		// Walks from the header text view up to its parent, then to that parent's first child and
		// its third child; any change to the header layout breaks this lookup.
		return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.headerTextView).getParent()).getChildAt(0)).getChildAt(2);
	}

	private static View footer(ListView list) {
		// Asks the adapter for the view at the last position and takes its first child; that
		// child's visibility shows whether another page is offered.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	/**
	 * Only a showing AlertDialog whose message matches the resource counts; ProgressDialog is
	 * skipped because it is also an AlertDialog.
	 */
	private static AlertDialog shown(int msgId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& shadowOf((AlertDialog) d).getMessage().toString().equals(d.getContext().getString(msgId))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void listsNearestStoresFifteenAPageLoadsTheShortLastPageAndOpensTheTappedStore() throws Exception {
		MainActivity main = loaded();
		ListView list = main.storeListView;
		assertEquals("People's Square Books", first(main));
		// The footer stays visible after a full page of 15 because more stores may follow.
		assertEquals(View.VISIBLE, footer(list).getVisibility());

		// Scrolling to the last row asks for the next page; the server holds one more store, so
		// the list reaches 16 and the footer hides because that page was short.
		list.setSelection(list.getCount() - 1);
		advance(100);
		assertTrue(waitFor(() -> main.storeList.size() == 16));
		assertEquals(View.GONE, footer(list).getVisibility());

		shadowOf(list).performItemClick(1);
		Intent next = nextStarted(main);
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("People's Square Books", ((SimpleStore) next.getSerializableExtra("store")).name);
		// This flag tells the store detail screen that it was opened from this list.
		assertTrue(next.getBooleanExtra("fromMainActivity", false));
	}

	@Test
	public void aFirstAnswerSlowerThanTheFiveSecondFallbackIsListedOnce() throws Exception {
		RequestQueue queue = RequestManager.getInstance(app).getRequestQueue();
		// Stopping the queue holds the first request, so the fallback fires while that request is
		// still pending.
		queue.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		setFix(31.2304, 121.4737);
		advance(5000);
		queue.start();
		// After both the held request and the fallback are answered, the list must hold 15 stores
		// at offset 15, not 30, so the page is counted once.
		assertTrue(waitFor(() -> queued() == 0));
		assertEquals(15, main.storeList.size());
		assertEquals(15, main.pageOffset);
	}

	@Test
	public void turningThePhoneKeepsTheScreenWithItsListAndMenu() throws Exception {
		MainActivity main = loaded();
		// Switches to landscape; assertSame shows the activity is not recreated, so the list and
		// the menu fragment survive.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(main, controller.get());
		assertEquals(15, main.storeList.size());
		assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame));
	}

	@Test
	public void loadMoreStaysOfferedBelowTwoHundredStoresAndStopsAtIt() throws Exception {
		MainActivity main = loaded();
		StringBuilder page = new StringBuilder("[");
		// Builds a JSON array of 15 stores with ids 100 to 114, all named "Stall".
		for (int i = 0; i < 15; i++) {
			page.append(i == 0 ? "" : ",").append("{\"storeId\":").append(100 + i).append(",\"name\":\"Stall\"}");
		}
		String fullPage = page.append("]").toString();
		// Twelve full pages on top of the first 15 give 15 + 12 * 15 = 195, still below 200, so
		// the footer stays. One more page reaches 210 and hides it.
		for (int i = 0; i < 12; i++) {
			main.listListener.onResponse(fullPage);
		}
		assertEquals(195, main.storeList.size());
		assertEquals(View.VISIBLE, footer(main.storeListView).getVisibility());
		main.listListener.onResponse(fullPage);
		assertEquals(View.GONE, footer(main.storeListView).getVisibility());
	}

	@Test
	public void reloadsOnlyWhenTheFixMovesMoreThanTwentyMetres() throws Exception {
		MainActivity main = loaded();
		ArrayList<SimpleStore> shown = main.storeList;
		// A latitude change of 0.0001 degree is about 11 m, under the 20 m threshold, so resuming
		// keeps the same list object.
		setFix(31.2305, 121.4737);
		controller.pause().resume();
		shadowOf(getMainLooper()).idle();
		assertSame(shown, main.storeList);

		// This fix is roughly 1.9 km away, so resuming replaces the list, and a different store
		// becomes the nearest one.
		setFix(31.2400, 121.4900);
		controller.pause().resume();
		shadowOf(getMainLooper()).idle();
		assertNotSame(shown, main.storeList);
		assertTrue(waitFor(() -> main.storeList.size() == 15));
		assertEquals("Bund Coffee Roasters", first(main));
	}

	/**
	 * Presses at y=10, drags down to y=400 and lifts, a downward drag from the top of the list.
	 */
	private static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void networkErrorClosesTheLoadingDialogSaysSoAndTheListTakesANewPull() throws Exception {
		MainActivity main = loaded();
		ArrayList<SimpleStore> shown = main.storeList;
		pull(main.storeListView);
		ArrayList<SimpleStore> pulled = main.storeList;
		// The pull replaces the list object before any reply arrives.
		assertNotSame(shown, pulled);
		// Calling the error listener directly acts as a failed request; afterwards no progress
		// dialog may be showing and the network toast must appear.
		main.errorListener.onErrorResponse(new VolleyError());
		assertEquals(app.getString(R.string.network_connection_error), toast());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		// A second pull after the error still replaces the list, so the list accepts a new pull
		// once an error has been handled.
		pull(main.storeListView);
		assertNotSame(pulled, main.storeList);
	}

	@Test
	public void tenQuickTitleTapsTurnOnSalesModeAndListTheSalesOnlyStores() throws Exception {
		MainActivity main = loaded();
		// Ten clicks with no clock advance between them count as quick taps.
		for (int i = 0; i < 10; i++) {
			title(main).performClick();
		}
		assertTrue(ImageUrlBuilder.getInstance(app).isSalesMode());
		assertEquals(app.getString(R.string.opened_sales_mode), toast());
		assertTrue(waitFor(() -> main.storeList.size() == 15));
		assertEquals("Sales Demo Showroom", first(main));
		// Store 14 only appears in the sales-mode list.
		assertTrue(main.storeList.stream().anyMatch(store -> store.storeId == 14));
	}

	@Test
	@Config(instrumentedPackages = "com.meldaro.mobile.zanlife.activity")
	public void ninthTapOrATenthAfterAPauseOverOneSecondLeavesSalesModeOff() throws Exception {
		MainActivity main = loaded();
		// Nine taps are one short of ten, so no toast appears.
		for (int i = 0; i < 9; i++) {
			title(main).performClick();
		}
		assertNull(toast());
		// A gap of 1001 ms, just over one second, means the tenth tap no longer counts together
		// with the earlier nine.
		advance(1001);
		title(main).performClick();
		assertFalse(ImageUrlBuilder.getInstance(app).isSalesMode());
		assertNull(toast());
	}

	@Test
	public void wifiOffAsksToTurnItOnInsteadOfTheRegisterPromptAndYesTurnsItOn() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// With wifi off at launch, the wifi prompt is shown in place of the register prompt.
		wifi.setWifiEnabled(false);
		launch(MainActivity.class, new Intent(app, MainActivity.class));
		assertNull(shown(R.string.promo_register_msg));
		AlertDialog prompt = shown(R.string.request_wifi_enable);
		// In this prompt the "yes" text sits on the negative button.
		assertEquals(app.getString(R.string.yes), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void registerPromptShowsOnceAndAnsweringRemembersIt() {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		assertNull(shown(R.string.request_wifi_enable));
		AlertDialog prompt = shown(R.string.promo_register_msg);
		// In this prompt "yes" is on the positive button, and it opens registration.
		assertEquals(app.getString(R.string.yes), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Answering stores a prompt time above zero, and the relaunch that follows shows no
		// register prompt.
		assertTrue(ImageUrlBuilder.getInstance(app).getRegisterPromptTime() > 0);

		launch(MainActivity.class, new Intent(app, MainActivity.class));
		assertNull(shown(R.string.promo_register_msg));
	}
}
