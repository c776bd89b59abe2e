/*
 * Base for screens with a banner ViewPager that advances on its own every four seconds and shows a
 * row of dot indicators. Subclasses call setPagerAdapter. The first call finds the views, sizes
 * the pager and creates the timer, and each call with an adapter rebuilds the dots and replaces
 * the scroll task. The timer task posts to the UI thread and moves to currentPosition + 1. The
 * page-change listener then calls highlightIndicator, which keeps the dots and currentPosition in
 * step.
 */
package com.meldaro.mobile.zanlife.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class GalleryActivity extends BaseActivity {
	/**
	 * Written by onPause and onResume and read only inside the UI-thread runnable. Ticks that come
	 * while paused do nothing, but the timer keeps running.
	 */
	boolean paused = false;
	private Timer autoScrollTimer;
	private TimerTask autoScrollTask;

	ViewPager bannerPager;

	private LinearLayout pagingLayout;
	private TextView[] pageIndicators;
	int currentPosition;

	/**
	 * currentPosition must be a valid index into pageIndicators. setPagerAdapter resets it to 0
	 * before its first call here, so the old dot is greyed before the new one turns white.
	 */
	final void highlightIndicator(int position) {
		pageIndicators[currentPosition].setTextColor(Color.LTGRAY);
		pageIndicators[position].setTextColor(Color.WHITE);

		currentPosition = position;
	}

	protected final void setPagerAdapter(PagerAdapter adapter) {
		if (adapter != null) {
			// A null bannerPager marks the first call. The layout must hold both pagingLayout and
			// bannerGallery.
			if (bannerPager == null) {
				autoScrollTimer = new Timer(true);
				pagingLayout = (LinearLayout) findViewById(R.id.pagingLayout);
				bannerPager = (ViewPager) findViewById(R.id.bannerGallery);
				int displayWidth = DisplayUtils.getScreenWidth(this);
				if (displayWidth > 0) {
					// banner keeps a 4:3 aspect ratio
					int height = displayWidth * 300 / 400;
					// For example, a width of 1080 gives 1080 * 300 / 400 = 810 px. Multiplying
					// first avoids losing precision to integer division.
					bannerPager.getLayoutParams().height = height;
				}

				bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						highlightIndicator(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}

			bannerPager.setAdapter(adapter);
			int count = adapter.getCount();

			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int margin = 2;
			indicatorParams.setMargins(margin, 0, margin, 0);

			// With a count of 0 the array is empty and no dots are added.
			pageIndicators = new TextView[count];
			// The new dots start with the first page, whatever the replaced adapter showed.
			currentPosition = 0;
			pagingLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				pageIndicators[i] = new TextView(this);
				pageIndicators[i].setLayoutParams(indicatorParams);
				pageIndicators[i].setText("●");
				pageIndicators[i].setTextSize(12);
				pageIndicators[i].setTypeface(null, Typeface.BOLD);
				pageIndicators[i].setTextColor(Color.LTGRAY);
				pageIndicators[i].setGravity(Gravity.CENTER);

				pagingLayout.addView(pageIndicators[i]);
			}

			// A replaced adapter's auto-advance stops here, so one task advances the pages.
			if (autoScrollTask != null) {
				autoScrollTask.cancel();
			}
			// With no pages, no new task is scheduled, so the pager does not advance on its own.
			if (count > 0) {
				highlightIndicator(0);

				// auto-advance to the next page, wrapping around at the end
				autoScrollTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!paused) {
									PagerAdapter adapter = bannerPager.getAdapter();
									if (adapter != null) {
										// The page count is read fresh on each tick. With 3 pages
										// and currentPosition 2, position 3 reaches the count and
										// wraps to 0.
										int position = currentPosition + 1;
										if (position >= adapter
												.getCount()) {
											position = 0;
										}

										bannerPager.setCurrentItem(position);
									}
								}
							}
						});
					}
				};
				// The first tick comes after 4 s and then one every 4 s. The timer was made as a
				// daemon, so it does not keep the process alive.
				autoScrollTimer.schedule(autoScrollTask, 1000 * 4, 1000 * 4);
			}
		}
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		// The timer is still null if setPagerAdapter was never given an adapter. cancel stops
		// every task scheduled on it.
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
		}
		super.onDestroy();
	}
}
