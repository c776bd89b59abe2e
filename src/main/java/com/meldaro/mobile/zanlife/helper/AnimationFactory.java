/*
 * Builds the view animations the screens share; the only one is a rotation that pivots on the
 * view's own centre.
 */
package com.meldaro.mobile.zanlife.helper;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public final class AnimationFactory {
	/**
	 * Turns a view about its centre from one angle to the other and leaves it at the end angle.
	 */
	public static Animation createRotation(float from, float to) {
		RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		// The rotation lasts 300 ms, and setFillAfter keeps the last angle, so a 0 to 180 turn
		// stays at 180 after it ends.
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		return rotation;
	}
}
