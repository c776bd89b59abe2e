/*
 * Sets up the on-sale example the same way as the main example, with one table of OnSaleItem rows
 * and a switcher that fills the whole screen. onCreate fills the base-class fields after
 * super.onCreate. makeView supplies switcher children whose views carry the ids that the getters
 * report. couponClass is never set here.
 */
package com.meldaro.merchant.activity.onk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meldaro.merchant.bus.EntityDbHelper;
import com.meldaro.merchant.model.OnSaleItem;

/**
 * Example on-sale screen: the items in {@link ExampleDb} rotate through the switcher.
 */
public class ExampleOnSaleActivity extends BaseMainActivity {

	/**
	 * Ids set on the views in makeView. They must match what getTitleViewId, getDetailViewId and
	 * getIconViewId return.
	 */
	public static final int TITLE_ID = 1;
	public static final int DETAIL_ID = 2;
	public static final int ICON_ID = 3;

	/** Stores the on-sale items shown. */
	public static class ExampleDb extends EntityDbHelper {
		public ExampleDb(Context context) {
			// Kept in a separate file from the main example, so the two examples never share
			// tables.
			super(context, "example_onsale.db");
		}

		@Override
		protected Class<?>[] entityClasses() {
			// This table is made only when the file is first created, because the schema version
			// is fixed at 1.
			return new Class<?>[] { OnSaleItem.class };
		}
	}

	/** Opened by a tap on an item (a real app shows the item from the extras). */
	public static class SalesEventActivity extends Activity {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = new ExampleDb(this);
		// Only salesClass is assigned. couponClass keeps whatever value BaseMainActivity gives it.
		salesClass = SalesEventActivity.class;
		switcher = new ViewSwitcher(this);
		// setFactory builds both switcher children through makeView at this point.
		switcher.setFactory(this);
		setContentView(switcher);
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
