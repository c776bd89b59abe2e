/*
 * Rotates promo entries through a ViewSwitcher and slides a Gallery back and forth on timers that
 * onResume starts and onPause cancels. The timer threads only post empty messages, so all view
 * work runs in handlers on the thread that created the activity. A ready signal makes the next
 * display tick reload sales events and coupons asynchronously into one list. Once both loads
 * report done, each tick shows the next entry, and tapping it starts that entry's target activity.
 */
package com.meldaro.merchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meldaro.merchant.adapter.AssetImageAdapter;
import com.meldaro.merchant.bus.EntityDbHelper;
import com.meldaro.merchant.data.ActionLogTask;
import com.meldaro.merchant.startup.DeviceInfo;
import com.meldaro.merchant.vo.Coupon;
import com.meldaro.merchant.vo.SalesEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseMainActivity extends Activity implements ViewSwitcher.ViewFactory {

	/**
	 * Subclasses return ids found inside each switcher child; title and detail are cast to
	 * TextView and the icon to ImageView, so the layout must match.
	 */
	protected abstract int getTitleViewId();

	protected abstract int getDetailViewId();

	protected abstract int getDefaultIconId();

	/**
	 * Used for entries whose target is salesClass; every other entry gets the default icon.
	 */
	protected abstract int getAltIconId();

	protected abstract int getIconViewId();

	ArrayList<PromoItem> items;

	/**
	 * Position in the sorted array rather than in items; it survives reloads and wraps to 0 once
	 * it reaches the entry count.
	 */
	int currentIndex;

	ViewSwitcher switcher;
	Gallery gallery;

	AssetImageAdapter adapter;

	EntityDbHelper eventBus;

	/**
	 * Both timers are recreated on every resume, since a cancelled Timer cannot schedule again.
	 */
	private Timer refreshTimer;
	private Timer scrollTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceInfo.load();
		new ActionLogTask(this).start();
		items = new ArrayList<PromoItem>();
		salesReadyHandler.sendEmptyMessage(0);
		couponsReadyHandler.sendEmptyMessage(0);
	}

	// Scrolls the gallery back and forth, reversing direction at either end
	Handler scrollHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			final int idx = gallery.getSelectedItemPosition();

			// With five images, position 4 turns the slide left and position 0 turns it right;
			// positions 1 to 3 keep the current direction.
			if (idx >= adapter.getCount() - 1) {
				scrollReversed = true;
			} else if (idx == 0) {
				scrollReversed = false;
			}

			if (scrollReversed) {
				// Feeding a DPAD key to the gallery moves its selection one step, as a key press
				// would.
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_UNKNOWN));
			} else {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_UNKNOWN));
			}
		}
	};

	boolean scrollReversed;

	// Reloads sales events and coupons once both are flagged ready, then
	// shows the next item, newest first
	Handler displayHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			// Clearing both flags makes one ready signal cause exactly one reload; later ticks
			// only rotate.
			if (salesReady && couponsReady) {
				salesReady = false;
				couponsReady = false;

				items.clear();

				salesLoaded = false;
				couponsLoaded = false;

				eventBus.loadAsync(SalesEvent.class, new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public final void handleMessage(Message msg) {
						Bundle bundle = msg.getData();
						// The loader hands back its result list under retValues in the message
						// data.
						List<SalesEvent> retValues = (List<SalesEvent>) bundle
								.getSerializable("retValues");

						final int cnt = retValues.size();

						for (int i = 0; i < cnt; i++) {
							SalesEvent event = retValues.get(i);
							Bundle b = new Bundle();
							b.putInt("eventId", event.eventId);
							b.putLong("startTime", event.startTime);
							b.putLong("endTime", event.endTime);
							b.putInt("onlyShowDate", event.onlyShowDate);
							b.putString("detail", event.detail);
							b.putString("detailPic", event.detailPic);
							b.putString("name", event.name);
							b.putString("brief", event.brief);

							// The extras copy the event fields for the target activity and mark
							// that it was opened from the rotation.
							b.putBoolean("fromRotation", true);
							PromoItem item = new PromoItem();
							item.title = event.name;
							// CRLF line breaks become plain newlines; a null brief stays null and
							// later hides the detail view.
							item.content = event.brief == null ? null : event.brief.replace("\r\n", "\n");
							item.issuedTime = event.issuedTime;
							item.targetClass = salesClass;
							item.extras = b;
							items.add(item);
						}

						salesLoaded = true;
					}
				});
				eventBus.loadAsync(Coupon.class, new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public final void handleMessage(Message msg) {
						Bundle bundle = msg.getData();
						List<Coupon> retValues = (List<Coupon>) bundle
								.getSerializable("retValues");

						final int cnt = retValues.size();
						for (int i = 0; i < cnt; i++) {
							Coupon coupon = retValues.get(i);
							Bundle b = new Bundle();
							b.putInt("defaultIndex", i);
							PromoItem item = new PromoItem();
							item.title = coupon.title;
							item.content = coupon.content == null ? null : coupon.content.replace("\r\n", "\n");
							item.issuedTime = coupon.issuedTime;
							item.targetClass = couponClass;
							item.extras = b;

							items.add(item);
						}
						couponsLoaded = true;
					}
				});
			}

			if (salesLoaded && couponsLoaded) {

				final int cnt = items.size();

				if (cnt > 0) {
					// Sorting a fresh copy on each tick leaves items in load order.
					PromoItem array[] = items.toArray(new PromoItem[cnt]);
					Arrays.sort(array);
					// With three entries the index runs 0, 1, 2 and then wraps to 0; this also
					// covers a list that shrank on reload.
					if (currentIndex >= cnt) {
						currentIndex = 0;
					}
					PromoItem item = array[currentIndex];

					// Fills the hidden child so that showNext slides in a fully prepared view.
					final View view = switcher.getNextView();
					((TextView) view.findViewById(getTitleViewId()))
							.setText(item.title);
					TextView detailView = (TextView) view
							.findViewById(getDetailViewId());
					if (item.content != null && item.content.length() > 0) {
						detailView.setVisibility(TextView.VISIBLE);
						detailView.setText(item.content);
					} else {
						// The text is cleared too, because the switcher reuses its children and
						// would otherwise keep an older entry's detail.
						detailView.setVisibility(TextView.GONE);
						detailView.setText("");
					}
					int theIconId = getDefaultIconId();
					if (item.targetClass.equals(salesClass)) {
						theIconId = getAltIconId();
					}
					((ImageView) view.findViewById(getIconViewId()))
							.setImageResource(theIconId);
					// The listener is replaced on each show, so a tap opens the entry this view
					// currently holds.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(BaseMainActivity.this,
									item.targetClass);
							intent.putExtras(item.extras);
							BaseMainActivity.this.startActivity(intent);
						}
					});

					switcher.showNext();

					currentIndex++;
				}
			}

		}
	};

	Class<?> salesClass;

	Class<?> couponClass;

	boolean salesReady;
	boolean couponsReady;

	boolean salesLoaded;
	boolean couponsLoaded;

	@Override
	protected void onPause() {
		// Cancelling both timers stops new ticks while the activity is not in front.
		scrollTimer.cancel();
		refreshTimer.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshTimer = new Timer();
		// The first refresh comes after 500 ms, then one every 5 seconds.
		refreshTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				displayHandler.sendEmptyMessage(0);
			}
		}, 500, 5000);

		scrollTimer = new Timer();
		// The gallery slides every 4 seconds, on its own schedule apart from the text rotation.
		scrollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				scrollHandler.sendEmptyMessage(0);
			}
		}, 500, 4000);
	}

	private Handler salesReadyHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			salesReady = true;
		}
	};

	private Handler couponsReadyHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			couponsReady = true;
		}
	};

}
