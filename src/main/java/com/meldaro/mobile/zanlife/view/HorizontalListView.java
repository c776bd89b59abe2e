/*
 * Scrolls by its own content offset, nextScrollX, rather than by View scrolling. bindItems
 * rebuilds the view for every item whenever the adapter or its data changes. onLayout measures all
 * of them, clamps the offset, attaches and detaches children for the visible window, and positions
 * them. HorizontalListViewGestureListener drives scrolling through the package-private methods.
 * While a Scroller fling runs, layout re-posts itself until the fling stops, then returns the
 * state to idle.
 */
package com.meldaro.mobile.zanlife.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表: a horizontally scrolling row of the adapter's views. One view is made per adapter
 * item when the data is bound; only the ones inside the visible width are attached as children,
 * in order, child 0 holding adapter position firstPosition.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	ListAdapter adapter;
	/** Adapter position of child 0. */
	int firstPosition = 0;
	/** Scroll offset in pixels from the left edge of item 0; onLayout clamps it. */
	int nextScrollX = 0;
	/** Set when a touch stops a fling, so that touch does not also click. */
	boolean clickBlocked = false;
	/**
	 * Stored here because setOnClickListener is overridden to keep the listener rather than pass
	 * it to AdapterView.
	 */
	View.OnClickListener clickListener;

	private final List<View> itemViews = new ArrayList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private ScrollState scrollState = ScrollState.SCROLL_STATE_IDLE;
	private int maxX = 0;

	/**
	 * A data change and an invalidation both rebuild every item view from the adapter.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindItems();
		}

		@Override
		public void onInvalidated() {
			bindItems();
		}
	};

	/**
	 * onLayout re-posts this while the scroller runs, so each layout pass moves the fling one step
	 * further.
	 */
	private final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new HorizontalListViewGestureListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter is unregistered first, so its data changes no longer rebuild this view.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Old views are dropped first, so the new adapter never receives the previous adapter's
		// views as convertView. The offset also returns to the start and any running fling stops.
		itemViews.clear();
		nextScrollX = 0;
		scroller.forceFinished(true);
		bindItems();
	}

	/** Gets every item's view again, handing back the old view of that position for reuse. */
	private void bindItems() {
		// Detaching every child leaves all item views without a parent, so onLayout re-attaches
		// whichever ones are visible.
		removeAllViewsInLayout();
		List<View> old = new ArrayList<View>(itemViews);
		itemViews.clear();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Position i is given its own previous view as convertView; positions past the old
			// count get null.
			itemViews.add(adapter.getView(i, i < old.size() ? old.get(i) : null, this));
		}
		requestLayout();
		invalidate();
	}

	/** No selection is kept; item clicks go straight to the listener. */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** AdapterView refuses click listeners; this one gets taps that miss every item. */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		int count = itemViews.size();
		int[] lefts = new int[count];
		int total = 0;
		for (int i = 0; i < count; i++) {
			View v = itemViews.get(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// A fixed layout width is used exactly; otherwise the item is measured unconstrained
			// and keeps its natural width. Height is capped at this view's height unless the item
			// sets a fixed one.
			int widthSpec = lp != null && lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			v.measure(widthSpec, heightSpec);
			// lefts holds each item's left edge in content coordinates, e.g. widths 100, 100 and
			// 100 give 0, 100 and 200.
			lefts[i] = total;
			total += v.getMeasuredWidth();
		}
		// This is the largest allowed offset. Five 100 px items in a 250 px view give a total of
		// 500 and maxX 250; content narrower than the view gives 0.
		maxX = Math.max(0, total - width);

		// While a fling runs, the offset follows the scroller's current position.
		if (scroller.computeScrollOffset()) {
			nextScrollX = scroller.getCurrX();
		}
		// An offset outside 0..maxX is clamped, and a fling that reaches an edge is stopped there.
		if (nextScrollX < 0 || nextScrollX > maxX) {
			nextScrollX = Math.max(0, Math.min(maxX, nextScrollX));
			scroller.forceFinished(true);
		}

		// The visible range: items whose right edge is past the left edge and whose left edge is
		// before the right edge.
		int first = 0;
		while (first < count && lefts[first] + itemViews.get(first).getMeasuredWidth() <= nextScrollX) {
			first++;
		}
		// Example: with 100 px items, width 250 and offset 150, item 0 ends at 100 ≤ 150 and is
		// skipped, so first is 1. Items 1 to 3 start before 400, so last is 3.
		int last = first - 1;
		while (last + 1 < count && lefts[last + 1] < nextScrollX + width) {
			last++;
		}
		// Children outside the new range are detached; the rest keep their place, and the missing
		// ones are inserted at index position - first.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			// The loop runs backwards so that removing a child doesn't shift the indices still to
			// be visited. Child i still holds position firstPosition + i from the previous layout.
			int p = firstPosition + i;
			if (p < first || p > last) {
				removeViewInLayout(getChildAt(i));
			}
		}
		for (int p = first; p <= last; p++) {
			View v = itemViews.get(p);
			// Views that are already attached keep their index. Kept children form one unbroken
			// run inside first..last, so inserting the missing positions in ascending order at p -
			// first keeps child order equal to position order.
			if (v.getParent() == null) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				addViewInLayout(v, p - first, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
		// Only after this update does child i hold adapter position first + i.
		firstPosition = first;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// A child's x is its content left minus the offset, e.g. item 1 at 100 with offset 150
			// lands at -50, partly off the left edge.
			int x = lefts[first + i] - nextScrollX;
			// Items are centred vertically; a fixed item height larger than this view gives a
			// negative y.
			int y = (height - v.getMeasuredHeight()) / 2;
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}

		// A running fling schedules another layout; once the scroller finishes, a fling state
		// drops back to idle.
		if (!scroller.isFinished()) {
			post(layoutRunnable);
		} else if (scrollState == ScrollState.SCROLL_STATE_FLING) {
			setScrollState(ScrollState.SCROLL_STATE_IDLE);
		}
	}

	/** Children take no touches of their own; every touch goes to the gesture detector. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first; up and cancel are then handled here as
		// well.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setTouchScrolling(false);
			// If a fling started by this gesture is still running, the state stays fling until
			// onLayout sees the scroller finish.
			if (scroller.isFinished()) {
				setScrollState(ScrollState.SCROLL_STATE_IDLE);
			}
		}
		return true;
	}

	boolean handleDown(MotionEvent event) {
		// Read before the scroller is stopped, so this is true only when a fling was still moving
		// at touch-down.
		clickBlocked = !scroller.isFinished();
		scroller.forceFinished(true);
		setScrollState(ScrollState.SCROLL_STATE_IDLE);
		return true;
	}

	/**
	 * The bounds 0..maxX keep the fling inside the content; e.g. a velocityX of -2000 starts the
	 * scroller moving at +2000 from nextScrollX. requestLayout begins the per-layout stepping.
	 */
	boolean handleFling(float velocityX) {
		// A fling to the left (negative velocity) moves the content towards higher scroll offsets.
		scroller.fling(nextScrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		setScrollState(ScrollState.SCROLL_STATE_FLING);
		requestLayout();
		return true;
	}

	void prepareForGesture() {
		// Clears the pressed highlight on every visible child.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setPressed(false);
		}
	}

	int getChildIndex(int x, int y) {
		// Hit rects are in this view's coordinates, so x and y have to be as well. Returns -1 when
		// the point falls between or beyond the items.
		Rect r = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(r);
			if (r.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/** While a drag is on, a scrolling parent is asked not to take the touches. */
	void setTouchScrolling(boolean scrolling) {
		if (getParent() != null) {
			// While dragging, true stops a scrolling parent from taking over the gesture;
			// onTouchEvent passes false on up or cancel.
			getParent().requestDisallowInterceptTouchEvent(scrolling);
		}
	}

	void setScrollState(ScrollState state) {
		scrollState = state;
	}

	/** Moves the attached children at once; the next layout places them from nextScrollX. */
	void scrollByDistance(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			// dx is negated because content moves opposite to the scroll: scrolling right by 30
			// moves each child 30 px to the left.
			getChildAt(i).offsetLeftAndRight(-dx);
		}
		invalidate();
	}
}
