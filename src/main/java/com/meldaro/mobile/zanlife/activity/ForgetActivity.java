/*
 * Resets a member's password from a mobile number, a verification code and a new password typed
 * twice. doVerifyMobile asks the server for a code and doRegister checks the fields locally before
 * it sends the reset request. The listeners turn the server's numeric reply into a toast, a notice
 * or a result for the caller. When the reset reply holds a positive member id,
 * resetPasswordListener stores it in memberId, returns it with the mobile and password through
 * setResult, and closes the screen. A reply that is not a number goes to the shared errorListener
 * as a ParseError.
 */
package com.meldaro.mobile.zanlife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.request.MemberResetPwdRequest;
import com.meldaro.mobile.zanlife.request.VerifyMobileRequest;

public class ForgetActivity extends BaseActivity {
	EditText mobileEdit;
	private EditText verifyCodeEdit;
	EditText passwordEdit;
	private EditText confirmPasswordEdit;

	/**
	 * Overwritten by resetPasswordListener with every parsed reply, including failure codes such
	 * as -2. It is 0 until then, and registerListener's dialog also reads it when it builds its
	 * result.
	 */
	long memberId = 0;

	/**
	 * The checks run in order and stop at the first failure, which also gets focus: mobile of at
	 * least 11 characters, a non-empty code, a password of at least 6 characters, then a matching
	 * confirmation. For example, "abc12" fails the length check before the match check is reached.
	 * The progress shown here is dismissed by resetPasswordListener.
	 */
	public void doRegister(View v) {
		String mobile = mobileEdit.getText().toString();
		String verifyCode = verifyCodeEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();

		if (mobile.length() < 11) {
			showNotice(R.string.input_mobile_miss);
			mobileEdit.requestFocus();
		} else if (verifyCode.length() <= 0) {
			showNotice(R.string.input_verify_code_miss);
			verifyCodeEdit.requestFocus();
		} else if (password.length() < 6) {
			showNotice(R.string.input_password_miss);
			passwordEdit.requestFocus();
		} else if (!password.equals(confirmPassword)) {
			showNotice(R.string.input_confirm_password_miss);
			confirmPasswordEdit.requestFocus();
		} else {
			showProgress(R.string.resetPasswording);
			new MemberResetPwdRequest(this, mobile, password, verifyCode, resetPasswordListener, errorListener).send();
		}
	}

	/**
	 * Uses the same 11-character mobile check as doRegister. verifyMobileListener handles the
	 * reply and dismisses the progress.
	 */
	public void doVerifyMobile(View v) {
		String mobile = mobileEdit.getText().toString();

		if (mobile.length() < 11) {
			showNotice(R.string.input_mobile_miss);
			mobileEdit.requestFocus();
		} else {
			showProgress(R.string.verifing);
			new VerifyMobileRequest(this, 2, mobile, verifyMobileListener,
					errorListener).send();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forget);
		((TextView) findViewById(R.id.headerTitle)).setText(R.string.fotgot_password);

		// These lookups must come after setContentView, or findViewById finds nothing to return.
		mobileEdit = (EditText) findViewById(R.id.mobileEDT);
		verifyCodeEdit = (EditText) findViewById(R.id.verifyCodeEDT);
		passwordEdit = (EditText) findViewById(R.id.passwordEDT);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirmPasswordEDT);
	}

	Response.Listener<String> verifyMobileListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Progress is cleared before parsing; a non-numeric response is handled as a failed
			// request.
			dismissProgress();

			try {
				// Integer.valueOf throws on text that is not a number, and the catch below handles
				// that. Code 1 is success and -2 to -7 each have their own message. Any other
				// value, such as 0 or -9, falls through to default.
				int code = Integer.valueOf(response);
				switch (code) {
				case 1:
					showToast(R.string.valid_mobile_success);
					break;

				case -2:
					showToast(R.string.valid_mobile_neg_2);
					break;

				case -3:
					showToast(R.string.valid_mobile_neg_3);
					break;

				case -4:
					showToast(R.string.valid_mobile_neg_4);
					break;

				case -5:
					showToast(R.string.valid_mobile_neg_5);
					break;

				case -6:
					showToast(R.string.valid_mobile_neg_6);
					break;

				case -7:
					showToast(R.string.valid_mobile_neg_7);
					break;

				default:
					showToast(R.string.valid_mobile_neg_1);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorListener.onErrorResponse(new ParseError(e));
			}
		}
	};

	/**
	 * A reply of 1 picks the gift message and any other number gives the plain success message.
	 * The dialog's click returns memberId, mobile and password as RESULT_OK. Unlike the other
	 * listeners, a parse failure here is only printed.
	 */
	Response.Listener<String> registerListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			dismissProgress();

			try {
				int code = Integer.valueOf(response);
				int message = R.string.register_success;

				if (code == 1) {
					message = R.string.register_and_apply_gift_success;
				}

				showMessage(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putLong("memberId", memberId);
						bundle.putString("mobile", mobileEdit.getText().toString());
						bundle.putString("password", passwordEdit.getText().toString());
						
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Response.Listener<String> resetPasswordListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			dismissProgress();

			try {
				// parseLong throws on text that is not a number, and the catch passes that case on
				// as a ParseError.
				memberId = Long.parseLong(response);

				// A positive reply is the member id. The extras use the "memberId" key that
				// LoginActivity's onActivityResult reads back.
				if (memberId > 0) {
					Bundle bundle = new Bundle();
					bundle.putLong("memberId", memberId);
					bundle.putString("mobile", mobileEdit.getText().toString());
					bundle.putString("password", passwordEdit.getText().toString());
					
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (memberId == -2) {
					showToast(R.string.reset_password_neg_2);
				} else if (memberId == -3) {
					showToast(R.string.reset_password_neg_3);
				} else {
					// Any other value, such as 0 or -1, gets the generic failure notice, and the
					// screen stays open.
					showNotice(R.string.reset_password_fail);
				}

			} catch (Exception e) {
				e.printStackTrace();
				errorListener.onErrorResponse(new ParseError(e));
			}
		}
	};
}
