/*
 * Opens CouponDetailActivity with the extras a member event page passes, and drives its redeem
 * button against the recording ApiServer. The member is set through ImageUrlBuilder before
 * opening; without one, the button asks the user to log in. redeem taps the button, expects a
 * ProgressDialog at once and returns the message of the dialog that replaces it, so a server
 * refusal is read as its shown text. Events come from StoreDetailActivityTest.event.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.MemberEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CouponDetailActivityTest extends AppTest {

	/** The coupon screen as a tap on a member event page opens it. */
	private CouponDetailActivity open(int storeId, MemberEvent event) {
		Intent intent = new Intent(app, CouponDetailActivity.class).putExtra("memberEvent", event)
				.putExtra("defaultColor", Color.BLUE).putExtra("storeLogoUrl", "store" + storeId + "_logo.png")
				.putExtra("storeId", storeId);
		return launch(CouponDetailActivity.class, intent);
	}

	/** Taps the redeem button and returns the message shown when the server has answered. */
	private String redeem(CouponDetailActivity coupon) throws Exception {
		coupon.findViewById(R.id.useCouponView).performClick();
		// The progress dialog must already be showing straight after the click, before any server
		// reply.
		assertTrue(dialog() instanceof ProgressDialog);
		assertTrue(waitFor(() -> !(dialog() instanceof ProgressDialog)));
		return message(dialog());
	}

	@Test
	public void aMemberRedeemsTheCouponAndIsOfferedToShareIt() throws Exception {
		ImageUrlBuilder.getInstance(app).setMemberId(1001);
		CouponDetailActivity coupon = open(1, StoreDetailActivityTest.event(1, 2));
		assertTrue(coupon.findViewById(R.id.useCouponView).isEnabled());

		assertEquals(app.getString(R.string.after_redeem_msg), redeem(coupon));
		// A successful redemption shows the redeemed view and disables the button.
		assertEquals(View.VISIBLE, coupon.redeemedView.getVisibility());
		assertFalse(coupon.findViewById(R.id.useCouponView).isEnabled());
		// The request carries the store, the event and the app id taken from AppIdHelper.
		assertTrue(ApiServer.records().contains("redeem storeId=1 eventId=2 appId=" + AppIdHelper.getAppId(app)));

		// The negative button starts an intent whose wrapped EXTRA_INTENT holds the share text.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = nextStarted(coupon).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just got a coupon from District Guide!"));
	}

	@Test
	public void withoutAMemberTheButtonAsksToLogInFirst() throws Exception {
		CouponDetailActivity coupon = open(1, StoreDetailActivityTest.event(1, 2));
		coupon.findViewById(R.id.useCouponView).performClick();
		assertEquals(app.getString(R.string.member_login_confirm), message(dialog()));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(coupon).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login is started for a result with request code 1000, so the activity receives the login
		// outcome.
		assertEquals(1000, login.requestCode);
	}

	@Test
	public void refusedRedemptionsShowTheServersReason() throws Exception {
		ImageUrlBuilder.getInstance(app).setMemberId(1001);
		MemberEvent fifty = StoreDetailActivityTest.event(2, 4);
		// The same event is redeemed twice at store 2: the first succeeds and the second returns
		// error 2. Event (2, 5) gives error 3, and the store 2 event opened for store 1 gives
		// error 4.
		assertEquals(app.getString(R.string.after_redeem_msg), redeem(open(2, fifty)));
		assertEquals(app.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_2), redeem(open(2, fifty)));
		assertEquals(app.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_3),
				redeem(open(2, StoreDetailActivityTest.event(2, 5))));
		assertEquals(app.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_4),
				redeem(open(1, fifty)));
	}

	@Test
	public void theButtonIsOffWhenRedeemedOrWithoutWifi() throws Exception {
		ImageUrlBuilder.getInstance(app).setMemberId(1001);
		MemberEvent event = StoreDetailActivityTest.event(1, 2);
		// With status 9, the screen opens with the redeemed view shown and the button disabled.
		event.status = 9;
		CouponDetailActivity redeemed = open(1, event);
		assertEquals(View.VISIBLE, redeemed.redeemedView.getVisibility());
		assertFalse(redeemed.findViewById(R.id.useCouponView).isEnabled());

		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With Wi-Fi turned off, the button is disabled, the redeemed view is gone, and a toast
		// asks for Wi-Fi.
		CouponDetailActivity noWifi = open(1, StoreDetailActivityTest.event(1, 2));
		assertEquals(View.GONE, noWifi.redeemedView.getVisibility());
		assertFalse(noWifi.findViewById(R.id.useCouponView).isEnabled());
		assertEquals(app.getString(R.string.request_wifi_hint), toast());
	}
}
