/*
 * Shows on-sale items one at a time in a ViewSwitcher, driven by a timer that onResume starts and
 * onPause cancels. onCreate posts a message that marks a refresh as due. The next tick then clears
 * the list and loads OnSaleItem records asynchronously. Once the callback sets loaded, each tick
 * shows the entry at currentIndex and advances it, and a tap starts salesClass with the record in
 * its extras.
 */
package com.meldaro.merchant.activity.onk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meldaro.merchant.bus.EntityDbHelper;
import com.meldaro.merchant.model.OnSaleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseMainActivity extends Activity implements ViewSwitcher.ViewFactory {

	protected abstract int getTitleViewId();

	protected abstract int getDetailViewId();

	protected abstract int getDefaultIconId();

	protected abstract int getAltIconId();

	protected abstract int getIconViewId();

	ArrayList<PromoItem> items;

	int currentIndex;

	ViewSwitcher switcher;

	EntityDbHelper eventBus;

	private Timer refreshTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList<PromoItem>();
		// refreshDue becomes true once this message is handled, after onCreate returns.
		refreshHandler.sendEmptyMessage(0);
	}

	// Reloads the on-sale items when a refresh is due, then shows the next
	// item
	Handler scrollHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			if (refreshDue) {
				// Clearing the flag first limits each refresh signal to one reload.
				refreshDue = false;

				items.clear();
				// Display pauses until the load callback has refilled the list.
				loaded = false;

				eventBus.loadAsync(OnSaleItem.class, new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public final void handleMessage(Message msg) {
						Bundle bundle = msg.getData();
						List<OnSaleItem> retValues = (List<OnSaleItem>) bundle
								.getSerializable("retValues");

						final int cnt = retValues.size();

						for (int i = 0; i < cnt; i++) {
							OnSaleItem ev = retValues.get(i);
							Bundle b = new Bundle();

							// The whole record goes into the extras under this key, for the opened
							// activity to read.
							b.putSerializable("SalesEventActivity", ev);

							PromoItem item = new PromoItem();
							item.title = ev.label;
							item.content = ev.value == null ? null : ev.value.replace("\r\n", "\n");
							// Every entry targets salesClass, so each one gets the alt icon below.
							item.targetClass = salesClass;
							item.extras = b;
							items.add(item);
						}

						loaded = true;
					}
				});

			}

			if (loaded) {

				final int cnt = items.size();

				if (cnt > 0) {
					// issuedTime is not set in this class, so all entries compare equal and the
					// stable sort keeps load order.
					PromoItem array[] = items.toArray(new PromoItem[cnt]);
					Arrays.sort(array);
					// Wraps to 0 after the last entry, for example 0, 1, 2, 0 with three entries.
					if (currentIndex >= cnt) {
						currentIndex = 0;
					}
					PromoItem item = array[currentIndex];

					final View view = switcher.getNextView();
					((TextView) view.findViewById(getTitleViewId()))
							.setText(item.title);
					TextView detailView = (TextView) view
							.findViewById(getDetailViewId());
					if (item.content != null && item.content.length() > 0) {
						detailView.setVisibility(TextView.VISIBLE);
						detailView.setText(item.content);
					} else {
						detailView.setVisibility(TextView.GONE);
						// Clearing the text keeps a reused switcher child from showing an older
						// entry's detail.
						detailView.setText("");
					}
					int theIconId = getDefaultIconId();
					if (item.targetClass.equals(salesClass)) {
						theIconId = getAltIconId();
					}
					((ImageView) view.findViewById(getIconViewId()))
							.setImageResource(theIconId);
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

	boolean refreshDue;
	boolean loaded;

	@Override
	protected void onPause() {
		// A cancelled Timer cannot be restarted, so onResume builds a new one.
		refreshTimer.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshTimer = new Timer();
		// The first tick comes after 500 ms, then one every 5 seconds.
		refreshTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				scrollHandler.sendEmptyMessage(0);
			}
		}, 500, 5000);
	}

	private Handler refreshHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			refreshDue = true;
		}
	};

}
