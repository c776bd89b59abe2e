package com.meldaro.mobile.zanlife.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK on the login prompt starts LoginActivity for a result with request code 1000.
 */
final class CouponDetailActivity$2 implements
		DialogInterface.OnClickListener {
	final CouponDetailActivity activity;

	CouponDetailActivity$2(CouponDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent loginIntent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(loginIntent, 1000);
	}
}
