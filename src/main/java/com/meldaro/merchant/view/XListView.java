/*
 * Adds pull-to-refresh and load-more to ListView through a few shared flags. onTouchEvent resizes
 * the header by the finger's movement. On release it either starts a refresh and calls onRefresh,
 * or closes the header, and the caller later ends the refresh with stopRefresh. onScroll and a tap
 * on the footer both go through startLoadMore, where loadingMore allows one onLoadMore call until
 * stopLoadMore. Every touch event still goes on to ListView, so normal scrolling keeps working.
 */
package com.meldaro.merchant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.resources.R;

/**
 * ListView with pull-down refresh and a load-more footer. The header is a real header view (list
 * position 0) whose height follows the finger while the list is pulled down at the top; releasing
 * it taller than its content starts a refresh. The footer, shown only while load more is enabled,
 * loads more when tapped or when scrolling reaches it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** The header grows by half the distance the finger moves. */
	private static final float PULL_RATIO = 0.5f;

	/**
	 * May be null. Refresh and load still change the header and hints, but nobody is called.
	 */
	private ListViewListener listViewListener;

	private final LinearLayout header;
	private final TextView headerHint;
	private final TextView headerTime;
	/** Height of the header content; the header must be pulled past it to refresh. */
	private final int headerContentHeight;
	/**
	 * True from a release past headerContentHeight until stopRefresh. While it is set, drags do
	 * not resize the header and releases are ignored.
	 */
	private boolean refreshing = false;
	/**
	 * The previous event's Y. -1 marks that no gesture is in progress and is set on every release.
	 */
	private float lastY = -1;

	private final LinearLayout footerContent;
	private final TextView footerHint;
	private boolean loadMoreEnabled = false;
	/**
	 * Without this flag, onScroll would call onLoadMore on every scroll step while the end of the
	 * list is in view.
	 */
	private boolean loadingMore = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp in pixels, truncated.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);

		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.setPadding(0, padding, 0, padding);
		headerHint = new TextView(context);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerTime = new TextView(context);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		// Measured once with no constraints. Text set later, such as by setRefreshTime, does not
		// change headerContentHeight.
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerContentHeight = headerContent.getMeasuredHeight();

		// ListView measures a header whose height is 0 as wrap_content, so the part that grows sits
		// inside a wrapping frame. The content keeps its full height at the bottom of that part,
		// so it slides into view as the part grows from 0.
		header = new LinearLayout(context);
		header.setGravity(Gravity.BOTTOM);
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerContentHeight));
		LinearLayout headerFrame = new LinearLayout(context);
		// The header starts at height 0, so it is hidden until it is pulled.
		headerFrame.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerFrame);

		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, padding, 0, padding);
		footerHint = new TextView(context);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerContent.addView(footerHint);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The content stays hidden until setLoadMoreEnabled(true). Its frame is always added, so
		// the footer is always the last row in totalItemCount.
		footerContent.setVisibility(View.GONE);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer);

		setOnScrollListener(this);
	}

	public void setListViewListener(ListViewListener listener) {
		listViewListener = listener;
	}

	/** Shows (true) or hides the load-more footer. */
	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		footerContent.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (!enabled) {
			// Clears any load in progress, so enabling again starts with the normal hint and no
			// pending flag.
			stopLoadMore();
		}
	}

	/** Puts "last updated" and the given time under the header hint. */
	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + " " + time);
	}

	/** Ends a refresh: the header closes and shows the normal hint again. */
	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/** Ends a load: the footer shows its normal hint again. */
	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Shared guard for both triggers. Disabled or already loading returns without touching the
		// listener.
		if (!loadMoreEnabled || loadingMore) {
			return;
		}
		loadingMore = true;
		footerHint.setText(R.string.xlistview_footer_hint_loading);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		// Dragging up can produce a negative height, so it is clamped to 0.
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When no ACTION_DOWN has set lastY, this event's own Y is used, so the first move adds
		// nothing.
		if (lastY < 0) {
			lastY = event.getY();
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			lastY = event.getY();
			int height = header.getLayoutParams().height;
			// The header grows only at the top of the list and when not refreshing. Once open, it
			// follows moves in both directions, so dragging up shrinks it. Example: a 40 px drag
			// down adds 20 px.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) (dy * PULL_RATIO));
				// Uses the same threshold as the release check below, so "ready" shows exactly
				// when letting go would refresh.
				headerHint.setText(header.getLayoutParams().height > headerContentHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A header pulled past its content refreshes; a shorter one closes.
			lastY = -1;
			// A release while refreshing leaves the header at headerContentHeight.
			if (!refreshing && header.getLayoutParams().height > 0) {
				if (header.getLayoutParams().height > headerContentHeight) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					// Snaps to exactly the content height, so the loading hint shows fully while
					// the listener works.
					setHeaderHeight(headerContentHeight);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Passed on in every case, so ListView keeps scrolling and handling clicks while the
		// header resizes.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** Loads more once the footer, the last row, comes into view. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the header and the footer. Example: 20 rows give 22; with the
		// first visible at 15 and 7 visible, 15 + 7 = 22 triggers. This fires on every callback at
		// the end, so the guard in startLoadMore is what limits the calls.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
