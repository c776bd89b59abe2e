/*
 * Carries one rotating entry's text, issue time, target activity and launch extras, and sorts by
 * issuedTime.
 */
package com.meldaro.merchant.activity;

import android.os.Bundle;

final class PromoItem implements Comparable<PromoItem> {

	public long issuedTime;

	public String title;

	public String content;

	public Class<?> targetClass;

	public Bundle extras;

	// Orders by issued time, newest first
	@Override
	public final int compareTo(PromoItem item) {
		// Equal times give 0, so Arrays.sort on objects, being stable, keeps such entries in list
		// order.
		if (item.issuedTime > this.issuedTime) {
			return 1;
		} else if (item.issuedTime < this.issuedTime) {
			return -1;
		} else {
			return 0;
		}
	}
}
