/*
 * Exercises the login screen: credentials typed into its two fields, the login request, and how
 * member ids returned by the register and reset screens are stored. The stored member id is read
 * back through ImageUrlBuilder's instance, so that is where each test sees whether a login took
 * effect. Input checks are expected to show a dialog and queue no request, while server answers
 * appear as a toast or a dialog after waiting.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginActivityTest extends AppTest {

	/**
	 * Launches a fresh screen, fills both fields and submits at once, so the request is already
	 * queued when the returned activity's input passes the checks.
	 */
	private LoginActivity login(String mobile, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.mobileEDT)).setText(mobile);
		((EditText) login.findViewById(R.id.passwordEDT)).setText(password);
		login.doLogin(null);
		return login;
	}

	/**
	 * Zero means no member is stored.
	 */
	private long memberId() {
		return ImageUrlBuilder.getInstance(app).getMemberId();
	}

	@Test
	public void loginStoresTheMemberIdAndCloses() throws Exception {
		LoginActivity login = login("13800000001", "secret1");

		assertTrue(waitFor(login::isFinishing));
		// 1001 is the member id the server holds for this number and password.
		assertEquals(1001L, memberId());
		assertEquals(app.getString(R.string.login_done), toast());
	}

	@Test
	public void wrongPasswordShowsLoginFail() throws Exception {
		LoginActivity login = login("13800000001", "secret2");

		// Waits for the failure dialog because the answer arrives asynchronously; the screen stays
		// open and no id is stored.
		assertTrue(waitFor(() -> dialog() != null && app.getString(R.string.login_fail).equals(message(dialog()))));
		assertFalse(login.isFinishing());
		assertEquals(0L, memberId());
	}

	@Test
	public void emptyMobileOrPasswordShowsItsNoticeAndSendsNothing() {
		// An empty mobile is checked first, then an empty password with a valid mobile.
		login("", "secret1");
		assertEquals(app.getString(R.string.input_mobile_miss), message(dialog()));
		assertEquals(0, queued());

		login("13800000001", "");
		assertEquals(app.getString(R.string.input_password_miss), message(dialog()));
		assertEquals(0, queued());
	}

	@Test
	public void registerAndResetScreensReturnTheMemberIdThatIsStored() {
		LoginActivity login = launch(LoginActivity.class, null);
		Intent data = new Intent().putExtra("memberId", 1003L);

		login.goRegister(null);
		IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		// Request code 1001 identifies the register screen; 1008 further down identifies the reset
		// screen.
		assertEquals(1001, register.requestCode);
		// A cancelled result must not store the id even when its data carries one; only RESULT_OK
		// does.
		shadowOf(login).receiveResult(register.intent, Activity.RESULT_CANCELED, data);
		assertEquals(0L, memberId());
		shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, data);
		assertEquals(1003L, memberId());

		login.goForgotpassword(null);
		IntentForResult reset = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(ForgetActivity.class.getName(), reset.intent.getComponent().getClassName());
		assertEquals(1008, reset.requestCode);
		// The id coming back from the reset screen replaces the one stored from register.
		shadowOf(login).receiveResult(reset.intent, Activity.RESULT_OK, new Intent().putExtra("memberId", 1002L));
		assertEquals(1002L, memberId());
	}
}
