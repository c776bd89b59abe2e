package com.meldaro.mobile.zanlife.activity;

import android.content.DialogInterface;

import com.meldaro.mobile.zanlife.R;

/**
 * Yes button of the post-redeem prompt. It shares coupon text naming the store, or the app name
 * when opened without a store.
 */
final class CouponDetailActivity$1$1 implements
		DialogInterface.OnClickListener {
	final CouponDetailActivity$1 activity;

	CouponDetailActivity$1$1(CouponDetailActivity$1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.activity.store != null) {
			this.activity.activity.shareText(activity.activity.getString(
					R.string.share_content_coupon,
					activity.activity.store.name));
		} else {
			this.activity.activity.shareText(activity.activity.getString(
					R.string.share_content_coupon,
					activity.activity.getString(R.string.app_name)));
		}
	}
}
