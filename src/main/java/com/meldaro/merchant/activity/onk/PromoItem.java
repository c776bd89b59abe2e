package com.meldaro.merchant.activity.onk;

import android.os.Bundle;

final class PromoItem implements Comparable {

	public long issuedTime;

	public String title;

	public String content;

	public Class<?> targetClass;

	public Bundle extras;

	final BaseMainActivity activity;

	PromoItem(BaseMainActivity activity) {
		this.activity = activity;
	}

	// Orders by issued time, newest first
	@Override
	public final int compareTo(Object l) {
		// The cast throws if anything but a PromoItem is compared.
		PromoItem item = (PromoItem) l;
		// It compares instead of subtracting, so a large gap in time cannot overflow the int
		// result.
		if (item.issuedTime > this.issuedTime) {
			return 1;
		} else if (item.issuedTime < this.issuedTime) {
			return -1;
		} else {
			return 0;
		}
	}
}
