/*
 * Tests the screen that receives a store event in the "storeEventValue" extra and routes it.
 * Coupon event types go to coupon detail and other events with an id go to event detail. A web
 * link asks before opening WebViewActivity, and anything without a store or a usable link just
 * finishes. Routing is checked through the next started intent, its "store" and "memberEvent"
 * extras, and whether the proxy is finishing. The last test checks WebViewActivity alone with the
 * url and header the proxy passes.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import org.junit.Test;

public class NFMsgProxyActivityTest extends AppTest {
	private static final String MENU = "https://www.example.com/bund-coffee/menu";

	/**
	 * Builds a StoreEvent with a fixed store name and title; callers vary the store id, event id,
	 * event type and detail.
	 */
	private static StoreEvent event(int storeId, int eventId, int eventType, String detail) {
		StoreEvent event = new StoreEvent();
		event.storeId = storeId;
		event.storeName = "Bund Coffee Roasters";
		event.eventId = eventId;
		event.eventType = eventType;
		event.name = "Thanks for visiting Bund Coffee";
		event.detail = detail;
		return event;
	}

	private NFMsgProxyActivity route(StoreEvent event) {
		return launch(NFMsgProxyActivity.class, new Intent(app, NFMsgProxyActivity.class).putExtra("storeEventValue", event));
	}

	/**
	 * The proxy must start the given screen with a SimpleStore named after the event's store and a
	 * MemberEvent with the same event id, then finish itself.
	 */
	private void assertOpens(Class<?> screen, StoreEvent event) {
		NFMsgProxyActivity proxy = route(event);
		Intent next = nextStarted(proxy);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals("Bund Coffee Roasters", ((SimpleStore) next.getSerializableExtra("store")).name);
		assertEquals(event.eventId, ((MemberEvent) next.getSerializableExtra("memberEvent")).eventId);
		assertTrue(proxy.isFinishing());
	}

	private void assertJustFinishes(StoreEvent event) {
		NFMsgProxyActivity proxy = route(event);
		assertNull(nextStarted(proxy));
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void couponMessageOpensTheCouponDetail() {
		// Event types 3 and 103 both lead to coupon detail.
		assertOpens(CouponDetailActivity.class, event(1, 2, 3, null));
		assertOpens(CouponDetailActivity.class, event(1, 3, 103, null));
	}

	@Test
	public void plainEventOpensTheEventDetail() {
		// Type 0 with an event id and no detail leads to event detail.
		assertOpens(EventDetailActivity.class, event(1, 1, 0, null));
	}

	@Test
	public void webPageMessageAsksFirstAndYesOpensThePage() {
		// Event id 0 with a URL as the detail takes the web page path.
		NFMsgProxyActivity proxy = route(event(1, 0, 0, MENU));
		assertEquals(app.getString(R.string.confirmBrowse), message(dialog()));
		// The proxy waits for the answer and does not finish yet.
		assertFalse(proxy.isFinishing());

		// The negative button carries "yes" here; idling the main looper lets the click handler
		// run before the started intent is read.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = nextStarted(proxy);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(MENU, web.getStringExtra("url"));
		assertEquals("Bund Coffee Roasters", web.getStringExtra("header"));
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void answeringNoFinishesWithoutOpeningThePage() {
		NFMsgProxyActivity proxy = route(event(1, 0, 0, MENU));
		// In this dialog the positive button is the "no" answer.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(nextStarted(proxy));
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void messageWithoutStoreOrPageJustFinishes() {
		// Store id 0 stops routing even with a coupon type or a URL; a detail that is plain text
		// is not opened; a null extra also just finishes.
		assertJustFinishes(event(0, 2, 3, null));
		assertJustFinishes(event(0, 0, 0, MENU));
		assertJustFinishes(event(1, 0, 0, "See the full menu online"));
		assertJustFinishes(null);
	}

	@Test
	public void webViewShowsTheHeaderAndLoadsTheUrl() {
		WebViewActivity page = launch(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", MENU).putExtra("header", "Bund Coffee Roasters"));

		assertEquals("Bund Coffee Roasters", ((TextView) page.findViewById(R.id.headerTitle)).getText().toString());
		// The URL reaches the WebView unchanged.
		assertEquals(MENU, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
