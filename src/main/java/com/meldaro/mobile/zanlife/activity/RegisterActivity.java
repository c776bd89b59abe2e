/*
 * Collects a new member's sign-up details, checks them locally, sends them to the server and then
 * chains into a store promotion lookup. doVerifyMobile sends the mobile number for a verification
 * code and reports the numeric status as a toast; doRegister validates the fields in order and
 * sends a RegisterForm. The register reply is a member id, and a positive id triggers
 * StorePromoCouponRequest; the progress shown by doRegister stays up until promoListener answers.
 * The activity then either opens the offered coupon or returns memberId, mobile and password to
 * its caller with RESULT_OK.
 */
package com.meldaro.mobile.zanlife.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.request.MemberRegisterRequest;
import com.meldaro.mobile.zanlife.request.RegisterForm;
import com.meldaro.mobile.zanlife.request.StorePromoCouponRequest;
import com.meldaro.mobile.zanlife.request.VerifyMobileRequest;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.Calendar;

/**
 * 注册
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	private DatePickerDialog datePickerDialog;
	/**
	 * Set from the register reply and later copied into the result bundle; it stays 0 until
	 * registration returns a positive id.
	 */
	long memberId = 0;
	
	EditText mobileEdit;
	private EditText verifyCodeEdit;
	EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private EditText applyNameEdit;
	Button birthdayButton;
	private RadioGroup sexGroup;
	private EditText promoCodeEdit;
	private EditText storePromoCodeEdit;
	
	private Calendar calendar;
	/**
	 * Start at today minus twenty years, taken from Calendar in onCreate. The month is kept 1-based,
	 * as the button and the form show it; the picker is handed month - 1.
	 */
	int year;
	int month;
	int day;
	
	/**
	 * showDialog(0) creates the picker through onCreateDialog only the first time and reuses it
	 * afterwards. updateDate therefore resets it to the current fields on every open, turning
	 * month back into the picker's 0-based form.
	 */
	public void chooseBithday(View v) {
		showDialog(0);
		datePickerDialog.updateDate(year, month - 1, day);
	}
	
	public void doVerifyMobile(View v){
		String mobile = mobileEdit.getText().toString();
		// Only the length is checked, so any text of 11 or more characters is sent.
		if(mobile.length()<11){
			showNotice(R.string.input_mobile_miss);
			mobileEdit.requestFocus();
		}else{
			showProgress(R.string.verifing);
			VerifyMobileRequest req = new VerifyMobileRequest(this, 1, mobile, verifyMobileListener, errorListener);
			req.send();
		}
	}
	
	public void doRegister(View v){
		String mobile = mobileEdit.getText().toString();
		String verifyCode = verifyCodeEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String applyName = applyNameEdit.getText().toString();
		String birthday = birthdayButton.getText().toString();
		String promoCode = promoCodeEdit.getText().toString();
		String storePromoCode = storePromoCodeEdit.getText().toString();
		
		int radioButtonId = sexGroup.getCheckedRadioButtonId();
		View rb = sexGroup.findViewById(radioButtonId);
		// Sex is sent as the checked button's position among the group's children, e.g. 0 for the
		// first.
		int sex = sexGroup.indexOfChild(rb);
		
		// Checks run in order and stop at the first failure, which shows one notice and focuses
		// that field. The password needs six or more characters and must match the confirmation.
		if(mobile.length()<11){
			showNotice(R.string.input_mobile_miss);
			mobileEdit.requestFocus();
		}else if(verifyCode.length()<=0){
			showNotice(R.string.input_verify_code_miss);
			verifyCodeEdit.requestFocus();
		}else if(password.length()<6){
			showNotice(R.string.input_password_miss);
			passwordEdit.requestFocus();
		}else if(!password.equals(confirmPassword)){
			showNotice(R.string.input_confirm_password_miss);
			confirmPasswordEdit.requestFocus();
		}else if(applyName.length()<=0){
			showNotice(R.string.input_apply_name_hint);
			applyNameEdit.requestFocus();
		}else{
			// An empty birthday button means no date was picked, so year, month and day are zeroed
			// and the form sends "0" for each.
			if(birthday.length()<=0){
				year = 0;
				month = 0;
				day = 0;
			}
			RegisterForm form = new RegisterForm();
			form.mobile = mobile;
			form.password = password;
			form.verifyCode = verifyCode;
			form.applyName = applyName;
			form.birthYear = String.valueOf(year);
			form.birthMonth = String.valueOf(month);
			form.birthDay = String.valueOf(day);
			form.sex = String.valueOf(sex);
			form.promoCode = promoCode;
			form.storePromoCode = storePromoCode;
			showProgress(R.string.registering);
			MemberRegisterRequest request = new MemberRegisterRequest(this, form, registerListener, errorListener);
			request.send();
		}
	}
	
	Response.Listener<String> verifyMobileListener = new Response.Listener<String>() {
		@Override
		public final void onResponse(final String response) {
			// Any integer other than 1 or -2 to -7 falls to the generic message. A non-numeric
			// reply is only printed, after the progress has already been dismissed.
			dismissProgress();
			try {
				int status = Integer.valueOf(response);
				switch(status){
				case 1:
					showToast(R.string.valid_mobile_success);
					break;
				case -7:
					showToast(R.string.valid_mobile_neg_7);
					break;
				case -6:
					showToast(R.string.valid_mobile_neg_6);
					break;
				case -5:
					showToast(R.string.valid_mobile_neg_5);
					break;
				case -4:
					showToast(R.string.valid_mobile_neg_4);
					break;
				case -3:
					showToast(R.string.valid_mobile_neg_3);
					break;
				case -2:
					showToast(R.string.valid_mobile_neg_2);
					break;
				default:
					showToast(R.string.valid_mobile_neg_1);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Response.Listener<String> registerListener = new Response.Listener<String>() {
		@Override
		public final void onResponse(final String response) {
			try {
				memberId = Integer.valueOf(response);
				// Progress is left showing on this path; promoListener dismisses it.
				if(memberId>0){
					StorePromoCouponRequest req = new StorePromoCouponRequest(RegisterActivity.this, memberId, promoListener, errorListener);
					req.send();
				}else{
					dismissProgress();
					if(memberId==-2){
						showToast(R.string.register_neg_2);
					}else if(memberId==-3){
						showToast(R.string.register_neg_3);
					}else{
						showNotice(R.string.register_fail);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A non-numeric reply is routed to the shared error listener as a ParseError.
				errorListener.onErrorResponse(new ParseError(e));
			}
		}
	};
	
	Response.Listener<String> promoListener = new Response.Listener<String>(){
		@Override
		public final void onResponse(String result) {
			dismissProgress();
			try {
				// A reply that does not map to a StoreEvent lands in the catch. The catch still
				// reports a successful registration and returns the same result bundle.
				final StoreEvent event = JsonMapper.getMapper().readValue(result, StoreEvent.class);
				String message = RegisterActivity.this.getResources().getString(R.string.register_promo_msg, event.name);
				showConfirm(message, new DialogInterface.OnClickListener() {
					// Taking the offer opens the coupon detail for the event's store and finishes
					// without setting a result.
					public final void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(RegisterActivity.this, CouponDetailActivity.class);
						it.putExtra("store", new SimpleStore(event));
						it.putExtra("memberEvent", new MemberEvent(event));
						startActivity(it);
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						Bundle b = new Bundle();
						b.putLong("memberId", memberId);
						b.putString("mobile", mobileEdit.getText().toString());
						b.putString("password", passwordEdit.getText().toString());
						Intent it = new Intent();
						it.putExtras(b);
						RegisterActivity.this.setResult(Activity.RESULT_OK, it);
						finish();
					}
				});
			} catch (Exception e) {
				showMessage(R.string.register_success, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						Bundle b = new Bundle();
						b.putLong("memberId", memberId);
						b.putString("mobile", mobileEdit.getText().toString());
						b.putString("password", passwordEdit.getText().toString());
						Intent it = new Intent();
						it.putExtras(b);
						RegisterActivity.this.setResult(Activity.RESULT_OK, it);
						finish();
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		((TextView)findViewById(R.id.headerTitle)).setText(R.string.register);
		mobileEdit = (EditText) findViewById(R.id.mobileEDT);
		verifyCodeEdit = (EditText) findViewById(R.id.verifyCodeEDT);
		passwordEdit = (EditText) findViewById(R.id.passwordEDT);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirmPasswordEDT);
		applyNameEdit = (EditText) findViewById(R.id.applyNameEDT);
		birthdayButton = (Button) findViewById(R.id.brithdayBTN);
		sexGroup = (RadioGroup) findViewById(R.id.sexRadio);
		promoCodeEdit = (EditText) findViewById(R.id.promoCodeEDT);
		storePromoCodeEdit = (EditText) findViewById(R.id.storePromoCodeEDT);
		
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-20);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
            public final void onDateSet(DatePicker view,
                    int pickedYear, int pickedMonth, int pickedDay) {
                // The picker reports a 0-based month. Picking 5 March 2004 gives pickedMonth 2,
                // stores month 3 and labels the button "2004-3-5".
                year = pickedYear;
                month = pickedMonth + 1;
                day = pickedDay;
                birthdayButton.setText(year + "-" + month + "-" + day);
            }
        }, year, month - 1, day);
		return datePickerDialog;
	}
}
