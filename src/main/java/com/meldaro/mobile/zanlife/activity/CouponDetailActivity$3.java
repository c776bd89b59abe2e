package com.meldaro.mobile.zanlife.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * After the appear animation, scale is forced back to 1 so an interrupted run cannot leave a child
 * resized.
 */
final class CouponDetailActivity$3 extends AnimatorListenerAdapter {
	final CouponDetailActivity activity;

	CouponDetailActivity$3(CouponDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// The target is a View because LayoutTransition retargets the animator to each appearing
		// child.
		View target = (View) ((ObjectAnimator) animation).getTarget();
		target.setScaleX(1f);
		target.setScaleY(1f);
	}
}
