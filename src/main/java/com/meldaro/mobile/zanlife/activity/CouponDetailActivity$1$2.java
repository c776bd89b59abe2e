package com.meldaro.mobile.zanlife.activity;

import android.content.DialogInterface;

/**
 * OK on a redemption error only closes the dialog.
 */
final class CouponDetailActivity$1$2 implements
		DialogInterface.OnClickListener {
	final CouponDetailActivity$1 activity;

	CouponDetailActivity$1$2(CouponDetailActivity$1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
