/*
 * Turns gestures reported by a GestureDetector into actions on the HorizontalListView it holds.
 * Down and fling events go straight to the view. A scroll marks the view as touch-scrolling, moves
 * its offset and requests a layout. Long presses and confirmed single taps are mapped to a child
 * index and sent to the view's item listeners. Both check the view's clickBlocked flag before
 * calling any listener.
 */
package com.meldaro.mobile.zanlife.view;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

final class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView listView;

	HorizontalListViewGestureListener(HorizontalListView view) {
		listView = view;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		return listView.handleDown(event);
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return listView.handleFling(velocityX);
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		listView.prepareForGesture();
		int x = (int) event.getX();
		int y = (int) event.getY();
		int index = listView.getChildIndex(x, y);
		//如果点击位置无效则是返回
		if (index < 0 || listView.clickBlocked) {
			return;
		}
		//获取访问的子视图
		View v = listView.getChildAt(index);
		//长按监听
		AdapterView.OnItemLongClickListener listener = listView.getOnItemLongClickListener();
		if (listener != null) {
			//调用监听 反馈 实时位置、条目、单元号、选择的条目的数据id
			int position = listView.firstPosition + index;
			boolean isLongClick = listener.onItemLongClick(listView, v, position, listView.adapter.getItemId(position));
			// Haptic feedback fires only when the listener returns true, that is, when it reports
			// the long press as consumed.
			if (isLongClick) {
				listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		listView.setTouchScrolling(true);
		listView.setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
		listView.prepareForGesture();
		// nextScrollX gets the truncated distance while scrollByDistance gets the rounded one;
		// with distanceX 2.6, nextScrollX grows by 2 but the scroll moves by 3.
		listView.nextScrollX += (int) distanceX;
		listView.scrollByDistance(Math.round(distanceX));
		listView.requestLayout();
		// Returning true makes the detector treat every scroll as consumed.
		return true;

	}

	/**
	 * 单击 点击事件 条目、内容条目点击事件
	 */
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		listView.prepareForGesture();

		AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
		//通过位置得到选择的视图索引
		int index = listView.getChildIndex((int) event.getX(), (int) event.getY());

		if (index >= 0 && !listView.clickBlocked) {
			//得到点击的子视图
			View v = listView.getChildAt(index);
			//调用点击监听接口方法
			int position = listView.firstPosition + index;
			if (listener != null) {

				listener.onItemClick(listView, v, position, listView.adapter.getItemId(position));

				// True is returned only when an item listener handled a tap on a child.
				return true;
			}
		}
		// Reached when no child is under the tap or no item listener is set; the view-level click
		// listener may run here, but the method still returns false.
		if (listView.clickListener != null && !listView.clickBlocked) {
			listView.clickListener.onClick(listView);
		}
		return false;

	}
}
