/*
 * Login screen that sends the mobile and password with MemberLoginRequest. On a positive member id
 * it stores the id through the ImageUrlBuilder instance's setMemberId and closes. It also starts
 * RegisterActivity and ForgetActivity for a result. onActivityResult stores the "memberId" they
 * return the same way, but this screen stays open.
 */
package com.meldaro.mobile.zanlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.request.MemberLoginRequest;

public class LoginActivity extends BaseActivity {
	private EditText mobileEdit;
	private EditText passwordEdit;
	
	ImageUrlBuilder userSession;
	
	public void goRegister(View v) {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		// Request codes 1001 and 1008 must match the checks in onActivityResult.
		startActivityForResult(registerIntent, 1001);
	}
	
	public void goForgotpassword(View v) {
		Intent forgetIntent = new Intent(this, ForgetActivity.class);
		startActivityForResult(forgetIntent, 1008);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 1001 || 
					requestCode == 1008)  {
				// Extras are read only after RESULT_OK, and ForgetActivity always attaches them in
				// that case. getLong gives 0 when the key is absent, so no id is stored then.
				Bundle bundle = data.getExtras();
				long memberId = bundle.getLong("memberId");
				if(memberId > 0) {
					userSession.setMemberId(memberId);
				}
			}
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		mobileEdit = (EditText) findViewById(R.id.mobileEDT);
		passwordEdit = (EditText) findViewById(R.id.passwordEDT);
		// userSession must be set here before any listener or result handler uses it.
		userSession = ImageUrlBuilder.getInstance(this);
	}

	public void doLogin(View v) {
		String mobile = mobileEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// Only emptiness is checked here, unlike the 11-character rule in ForgetActivity.
		if (mobile.length() <= 0) {
			showNotice(R.string.input_mobile_miss);
			mobileEdit.requestFocus();
		} else if (password.length() <= 0) {
			showNotice(R.string.input_password_miss);
			passwordEdit.requestFocus();
		} else {
			showProgress(R.string.logining);
			new MemberLoginRequest(this, mobile, password, loginListener,
					errorListener).send();
		}
	}

	Response.Listener<String> loginListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			dismissProgress();

			try {
				// A positive response is the member id: it is stored in the session and the screen
				// closes. A non-numeric response is handled as a failed request.
				long memberId = Long.valueOf(response);
				// Zero or a negative value, such as -1, shows the failure notice, and the screen
				// stays open for another try.
				if (memberId > 0) {
					userSession.setMemberId(memberId);
					showToast(R.string.login_done);
					finish();
				} else {
					showNotice(R.string.login_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorListener.onErrorResponse(new ParseError(e));
			}
		}
	};
}
