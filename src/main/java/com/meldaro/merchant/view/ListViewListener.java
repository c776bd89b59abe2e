/*
 * XListView calls these when a refresh or a load begins. stopRefresh or stopLoadMore ends each
 * one.
 */
package com.meldaro.merchant.view;

/**
 * Told by XListView when the user pulls to refresh or asks for more rows.
 */
public interface ListViewListener {
	void onRefresh();

	void onLoadMore();
}
