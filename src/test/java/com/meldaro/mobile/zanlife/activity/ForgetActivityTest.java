/*
 * Drives the password-reset screen through requesting an SMS code, submitting the reset and the
 * order of its local input checks. fill relaunches the screen and types into the four fields, so
 * every call starts from a fresh activity; the tests then call the click handlers directly with a
 * null view. Outcomes are read from ApiServer's records and last issued code, from toasts and
 * dialogs, and from the activity's result code and result intent.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;

import org.junit.Test;

public class ForgetActivityTest extends AppTest {
	/**
	 * Replaced on every fill call, so each check sees a newly launched screen with no input left
	 * from earlier steps.
	 */
	private ForgetActivity forget;

	private void fill(String mobile, String code, String password, String confirm) {
		forget = launch(ForgetActivity.class, null);
		// Field ids and values pair by index; both arrays must keep the same length and order.
		int[] ids = {R.id.mobileEDT, R.id.verifyCodeEDT, R.id.passwordEDT, R.id.confirmPasswordEDT};
		String[] values = {mobile, code, password, confirm};
		for (int i = 0; i < ids.length; i++) {
			((EditText) forget.findViewById(ids[i])).setText(values[i]);
		}
	}

	/**
	 * True once the shown toast equals the given string resource; waitFor is needed because the
	 * server reply arrives asynchronously.
	 */
	private boolean toastIs(int id) throws Exception {
		return waitFor(() -> app.getString(id).equals(toast()));
	}

	@Test
	public void resetWithTheSmsCodeReturnsTheMember() throws Exception {
		fill("13900000002", "", "", "");
		forget.doVerifyMobile(null);
		assertTrue(toastIs(R.string.valid_mobile_success));
		// The server records this request with type=2, and the code in the record must be the last
		// one issued for the number.
		assertTrue(ApiServer.records().contains("verifyCode mobileNo=13900000002 type=2 code=" + ApiServer.lastVerifyCode("13900000002")));

		// Reuses the code the server just issued, so the reset passes its code check.
		fill("13900000002", ApiServer.lastVerifyCode("13900000002"), "secret2", "secret2");
		forget.doRegister(null);
		assertTrue(waitFor(forget::isFinishing));
		Intent result = shadowOf(forget).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
		// Member 1002 belongs to this number in the server data; the mobile and new password also
		// come back for the caller.
		assertEquals(1002L, result.getLongExtra("memberId", 0));
		assertEquals("13900000002", result.getStringExtra("mobile"));
		assertEquals("secret2", result.getStringExtra("password"));
	}

	@Test
	public void inputChecksRunInOrderAndSendNothing() {
		// Ten digits fails the mobile check, so a dialog shows and no request is queued.
		fill("1390000000", "", "", "");
		forget.doVerifyMobile(null);
		assertEquals(app.getString(R.string.input_mobile_miss), message(dialog()));
		assertEquals(0, queued());

		// Each row fails exactly one check, matching the notice at the same index: short mobile,
		// empty code, a five-letter password, then a mismatched confirmation. All earlier fields
		// in a row are valid, which shows the order the checks run in.
		String[][] cases = {
				{"1390000000", "123456", "secret2", "secret2"},
				{"13900000002", "", "secret2", "secret2"},
				{"13900000002", "123456", "short", "short"},
				{"13900000002", "123456", "secret2", "secret3"}};
		int[] notices = {R.string.input_mobile_miss, R.string.input_verify_code_miss, R.string.input_password_miss,
				R.string.input_confirm_password_miss};
		for (int i = 0; i < cases.length; i++) {
			fill(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
			forget.doRegister(null);
			assertEquals(app.getString(notices[i]), message(dialog()));
			// queued() staying at zero proves that a failed check sends no request.
			assertEquals(0, queued());
		}
	}

	@Test
	public void unregisteredNumberAndWrongCodeAreRefused() throws Exception {
		// A number the server does not know yields the neg_3 toast.
		fill("13783000401", "", "", "");
		forget.doVerifyMobile(null);
		assertTrue(toastIs(R.string.valid_mobile_neg_3));

		// A registered number with a wrong code is refused, and the result stays RESULT_CANCELED.
		fill("13800000001", "000000", "secret9", "secret9");
		forget.doRegister(null);
		assertTrue(toastIs(R.string.reset_password_neg_3));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(forget).getResultCode());
	}
}
