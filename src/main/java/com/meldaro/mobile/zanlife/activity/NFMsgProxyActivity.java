/*
 * Turns a store event passed as a serialized intent extra into the matching screen, then finishes.
 * An event with both an event id and a store id opens the coupon screen when its type modulo 100
 * is 3, and the event detail screen otherwise. A store-only event whose detail starts with http
 * first asks in a dialog whether to open it in the web view. Every other case finishes at once.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

public class NFMsgProxyActivity extends Activity {

	/**
	 * Built in onCreate only for a store-only event with a web link and shown in onResume. Its
	 * buttons are the only place that case finishes.
	 */
	private AlertDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean needFinish = true;
		StoreEvent event = (StoreEvent) getIntent().getSerializableExtra("storeEventValue");
		if (event != null) {
			MemberEvent memberEvent = null;
			// An id of 0 or less means that part of the event is absent.
			if (event.eventId > 0) {
				memberEvent = new MemberEvent(event);
			}
			SimpleStore store = null;
			if (event.storeId > 0) {
				store = new SimpleStore(event);
			}
			if (memberEvent != null && store != null) {
				Intent intent = null;
				// Example: type 3 or 103 opens the coupon screen, while 104 opens the event
				// screen.
				if (memberEvent.eventId > 0 && memberEvent.eventType % 100 == 3) {
					intent = new Intent(this, CouponDetailActivity.class);
					intent.putExtra("store", store);
					intent.putExtra("memberEvent", memberEvent);
				} else if (memberEvent.eventId > 0) {
					intent = new Intent(this, EventDetailActivity.class);
					intent.putExtra("store", store);
					intent.putExtra("memberEvent", memberEvent);
				}
				if (intent != null) {
					startActivity(intent);
				} else {
					needFinish = true;
				}
				// After starting a screen, or finding none, this activity finishes in every case.
				needFinish = true;
			} else if (store != null) {
				if (event.detail != null && event.detail.startsWith("http")) {
					final Intent webIntent = new Intent(this, WebViewActivity.class);
					webIntent.putExtra("store", store);
					webIntent.putExtra("header", store.name);
					webIntent.putExtra("url", event.detail);
					// Not cancelable, so Back cannot close it without a choice. The button
					// labelled yes opens the page and then finishes, and the other button just
					// finishes.
					confirmDialog = new AlertDialog.Builder(this).setTitle(event.name).setMessage(R.string.confirmBrowse).setCancelable(false).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(webIntent);
							finish();
						}
					}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
					needFinish = false;
				} else {
					needFinish = true;
				}
			}
		}
		if (needFinish) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown on each resume where it is not already up, so it returns after onStop dismissed
		// it.
		if (confirmDialog != null && !confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	@Override
	protected void onStop() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		super.onStop();
	}

}
