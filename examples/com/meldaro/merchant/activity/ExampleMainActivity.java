/*
 * Builds the example home screen by filling in what BaseMainActivity uses: the database, the
 * activities a tap opens, the view switcher and the gallery. onCreate sets these fields right
 * after super.onCreate. makeView builds each switcher child and tags its icon, title and detail
 * with the same ids that the get...ViewId methods return, so a lookup by those ids finds these
 * views. The getDefaultIconId and getAltIconId methods return the two system star drawables.
 */
package com.meldaro.merchant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meldaro.merchant.adapter.AssetImageAdapter;
import com.meldaro.merchant.bus.EntityDbHelper;
import com.meldaro.merchant.vo.Coupon;
import com.meldaro.merchant.vo.SalesEvent;

/**
 * Example merchant main screen: sales events and coupons from {@link ExampleDb} rotate through the
 * switcher above a gallery of the images in the assets folder "gallery".
 */
public class ExampleMainActivity extends BaseMainActivity {

	/**
	 * Ids given to the child views in makeView. Each getter at the end returns the matching
	 * constant, so a change here must keep the pair in step.
	 */
	public static final int TITLE_ID = 1;
	public static final int DETAIL_ID = 2;
	public static final int ICON_ID = 3;

	/** Stores the sales events and coupons shown. */
	public static class ExampleDb extends EntityDbHelper {
		public ExampleDb(Context context) {
			// Both entity tables live in this one database file.
			super(context, "example_main.db");
		}

		@Override
		protected Class<?>[] entityClasses() {
			// Each class listed gets its own table only when the file is first created.
			// EntityDbHelper's onUpgrade does nothing and the version stays 1, so a class added
			// later gets no table on an existing install.
			return new Class<?>[] { SalesEvent.class, Coupon.class };
		}
	}

	/** Opened by a tap on a sales event or a coupon (a real app shows the item from the extras). */
	public static class SalesEventActivity extends Activity {}
	public static class CouponActivity extends Activity {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = new ExampleDb(this);
		salesClass = SalesEventActivity.class;
		couponClass = CouponActivity.class;
		switcher = new ViewSwitcher(this);
		// setFactory calls makeView to build the switcher's two children, so the tagged views
		// exist from this line on.
		switcher.setFactory(this);
		adapter = new AssetImageAdapter(this, "gallery", 160, 120);
		gallery = new Gallery(this);
		gallery.setAdapter(adapter);
		// The order of addView sets the stacking: the switcher on top and the gallery under it.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(switcher);
		layout.addView(gallery);
		setContentView(layout);
	}

	/** One of the switcher's two views: the icon, the title and the detail. */
	@Override
	public View makeView() {
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		ImageView icon = new ImageView(this);
		icon.setId(ICON_ID);
		TextView title = new TextView(this);
		title.setId(TITLE_ID);
		TextView detail = new TextView(this);
		detail.setId(DETAIL_ID);
		view.addView(icon);
		view.addView(title);
		view.addView(detail);
		return view;
	}

	@Override protected int getTitleViewId() { return TITLE_ID; }
	@Override protected int getDetailViewId() { return DETAIL_ID; }
	@Override protected int getIconViewId() { return ICON_ID; }
	@Override protected int getDefaultIconId() { return android.R.drawable.star_off; }
	@Override protected int getAltIconId() { return android.R.drawable.star_on; }
}
