/*
 * A vertical index bar. setGroupNames replaces the keys and redraws; onDraw splits the height into
 * one equal slot per key; onTouchEvent maps the touch y to the same slot, so the key reported is
 * the key drawn under the finger.
 */
package com.meldaro.mobile.zanlife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表侧边索引栏: draws the group keys top to bottom in equal slots and reports every touch
 * with the key of the slot under the finger.
 */
public class CityListSideBar extends View {
	private String[] groupNames = new String[0];
	private TouchEventListener touchEventListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CityListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setGroupNames(String[] names) {
		// A null array becomes an empty one, so drawing and touch handling never see null.
		groupNames = names != null ? names : new String[0];
		invalidate();
	}

	public void setTouchEventListener(TouchEventListener listener) {
		touchEventListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (groupNames.length == 0) {
			return;
		}
		// For example, 260 px and 26 keys give 10 px slots, so key 3 is centred at y 35.
		float slot = (float) getHeight() / groupNames.length;
		// Moves the baseline so each key sits vertically centred in its slot.
		float baselineShift = -(paint.ascent() + paint.descent()) / 2;
		for (int i = 0; i < groupNames.length; i++) {
			canvas.drawText(groupNames[i], getWidth() / 2f, slot * i + slot / 2 + baselineShift, paint);
		}
	}

	/**
	 * Down, move, up and cancel all go to the listener; a finger above or below the bar counts as
	 * the first or last key.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (groupNames.length == 0) {
			return false;
		}
		// Uses the same slot arithmetic as onDraw: y 35 on a 260 px bar with 26 keys gives
		// 35*26/260 = 3.5, which truncates to 3. y -10 gives -1, which is clamped to 0.
		int index = (int) (event.getY() * groupNames.length / getHeight());
		index = Math.max(0, Math.min(groupNames.length - 1, index));
		if (touchEventListener != null) {
			touchEventListener.onTouchWithTag(event, groupNames[index]);
		}
		// Returning true keeps the move and up events that follow coming to this view.
		return true;
	}
}
