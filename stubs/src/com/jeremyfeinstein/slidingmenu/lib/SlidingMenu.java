// Stand-in for the sliding menu library's menu: a FrameLayout with the behind (menu) view
// under the content; showing the menu makes it visible and slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Content above a menu that toggle() reveals; settings it cannot show are only stored. */
public class SlidingMenu extends FrameLayout {
	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing;
	private int shadowWidth;
	private int shadowDrawableRes;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove;
	private int mode;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Replaces the content view (the view above the menu). */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** Replaces the behind (menu) view. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/** Shows the menu if hidden, hides it if shown. */
	public void toggle() {
		// The menu appears and the content jumps at once; the library's toggle() animates the
		// slide.
		menuShowing = !menuShowing;
		applyState();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void useDefaultShadowWidth() {
		shadowWidth = dp(15);
	}

	public void setShadowDrawable(int resId) {
		// Shadow, fade and touch mode are only stored, so no shadow or fade is drawn and no drag
		// opens the menu, unlike the library.
		shadowDrawableRes = resId;
	}

	/** The content keeps this much of its width on screen while the menu shows. */
	public void useDefaultBehindOffset() {
		behindOffset = dp(60);
		applyState();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	private void applyState() {
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		// Content always slides right, whatever setMode gave, so the library's right-side menu
		// mode is not imitated.
		above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
