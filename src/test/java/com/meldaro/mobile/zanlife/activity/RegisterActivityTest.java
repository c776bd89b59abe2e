/*
 * Covers the registration screen: getting an SMS code, the ordered input checks, registering, the
 * promo coupon offered afterwards, and the birthday picker. fill relaunches the screen on every
 * call and types into five fields, so each step sees fresh state. The tests call doVerifyMobile
 * and doRegister directly. A successful registration shows a dialog offering the promo coupon. Its
 * two buttons decide whether the screen returns the member to its caller or opens the coupon
 * detail.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.Calendar;

import org.junit.Test;

public class RegisterActivityTest extends AppTest {
	/**
	 * Replaced by each fill call; the helpers and the tests always read the latest screen from
	 * here.
	 */
	private RegisterActivity register;

	private void fill(String mobile, String code, String password, String confirm, String name) {
		register = launch(RegisterActivity.class, null);
		// Ids and values pair by index, with the name field last.
		int[] ids = {R.id.mobileEDT, R.id.verifyCodeEDT, R.id.passwordEDT, R.id.confirmPasswordEDT, R.id.applyNameEDT};
		String[] values = {mobile, code, password, confirm, name};
		for (int i = 0; i < ids.length; i++) {
			((EditText) register.findViewById(ids[i])).setText(values[i]);
		}
	}

	/**
	 * Relaunches the screen with only the number filled, asks for a code, and waits for the toast
	 * named by the given resource id.
	 */
	private void verify(String mobile, int toast) throws Exception {
		fill(mobile, "", "", "", "");
		register.doVerifyMobile(null);
		String expected = app.getString(toast);
		assertTrue(waitFor(() -> expected.equals(toast())));
	}

	/** Verifies a fresh number, registers it and returns the promo coupon offer. */
	private String registerNew(String mobile) throws Exception {
		verify(mobile, R.string.valid_mobile_success);
		// The server's last code for this number makes the code check pass.
		fill(mobile, ApiServer.lastVerifyCode(mobile), "abc123", "abc123", "Zhang San");
		register.doRegister(null);
		// The expected message is the promo resource formatted with the coupon's title.
		String offer = app.getString(R.string.register_promo_msg, "Welcome gift: 10 off");
		assertTrue(waitFor(() -> dialog() != null && offer.equals(message(dialog()))));
		return offer;
	}

	@Test
	public void registerWithTheSmsCodeOffersThePromoCouponAndLaterReturnsTheMember() throws Exception {
		registerNew("13783000301");
		// The negative button declines the coupon, and the screen then returns the member to its
		// caller.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Finds the server's register record for this number; its member id must equal the one in
		// the result intent, so the screen passes back the id the server assigned.
		String line = ApiServer.records().stream().filter(r -> r.endsWith(" mobileNo=13783000301") && r.startsWith("register ")).findFirst().get();
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("register memberId=" + result.getLongExtra("memberId", 0) + " mobileNo=13783000301", line);
		assertEquals("13783000301", result.getStringExtra("mobile"));
		assertEquals("abc123", result.getStringExtra("password"));
		assertTrue(register.isFinishing());
	}

	@Test
	public void viewingThePromoCouponNowOpensItsDetail() throws Exception {
		registerNew("13783000302");
		// The positive button views the coupon, which is event 3 of the store.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = nextStarted(register);
		assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Bund Coffee Roasters", ((SimpleStore) next.getSerializableExtra("store")).name);
		assertEquals(3, ((MemberEvent) next.getSerializableExtra("memberEvent")).eventId);
		assertTrue(register.isFinishing());
	}

	@Test
	public void verifyRefusesRegisteredInvalidAndShortNumbers() throws Exception {
		// An already registered number gives neg_2; a twelve-digit number passes the local check
		// and the server answers with neg_4.
		verify("13800000001", R.string.valid_mobile_neg_2);
		verify("137830003031", R.string.valid_mobile_neg_4);

		// Ten digits fails locally, so a dialog shows and nothing is queued.
		fill("1378300030", "", "", "", "");
		register.doVerifyMobile(null);
		assertEquals(app.getString(R.string.input_mobile_miss), message(dialog()));
		assertEquals(0, queued());
	}

	@Test
	public void inputChecksRunInOrderAndSendNothing() {
		// Each row breaks one rule, in check order: short mobile, empty code, five-character
		// password, mismatched confirmation, empty name. All earlier fields in a row are valid, so
		// each notice shows which check runs next.
		String[][] cases = {
				{"1378300030", "", "", "", ""},
				{"13783000304", "", "", "", ""},
				{"13783000304", "123456", "abc12", "abc12", "Li"},
				{"13783000304", "123456", "abc123", "abc124", "Li"},
				{"13783000304", "123456", "abc123", "abc123", ""}};
		int[] notices = {R.string.input_mobile_miss, R.string.input_verify_code_miss, R.string.input_password_miss,
				R.string.input_confirm_password_miss, R.string.input_apply_name_hint};
		for (int i = 0; i < cases.length; i++) {
			fill(cases[i][0], cases[i][1], cases[i][2], cases[i][3], cases[i][4]);
			register.doRegister(null);
			assertEquals(app.getString(notices[i]), message(dialog()));
			assertEquals(0, queued());
		}
	}

	@Test
	public void wrongCodeAndRegisteredNumberAreRefused() throws Exception {
		// A wrong code on a fresh number gives neg_3; a registered number gives neg_2 even though
		// its code is also wrong.
		fill("13783000305", "000000", "abc123", "abc123", "Li");
		register.doRegister(null);
		assertTrue(waitFor(() -> app.getString(R.string.register_neg_3).equals(toast())));

		fill("13800000001", "000000", "abc123", "abc123", "Li");
		register.doRegister(null);
		assertTrue(waitFor(() -> app.getString(R.string.register_neg_2).equals(toast())));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
	}

	@Test
	public void aReopenedBirthdayPickerShowsTheChosenDateAndOkKeepsIt() {
		register = launch(RegisterActivity.class, null);
		Button birthday = (Button) register.findViewById(R.id.brithdayBTN);
		register.chooseBithday(birthday);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// On first opening the picker shows the current month.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
		picker.updateDate(1994, Calendar.AUGUST, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The button shows year, month and day joined by hyphens without zero padding, with the
		// month counted from one although Calendar.AUGUST is 7.
		assertEquals("1994-8-17", birthday.getText().toString());

		register.chooseBithday(birthday);
		// Checking the picker from the first opening shows that the same dialog is reused and
		// keeps the chosen month.
		assertEquals(Calendar.AUGUST, picker.getDatePicker().getMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1994-8-17", birthday.getText().toString());
	}
}
