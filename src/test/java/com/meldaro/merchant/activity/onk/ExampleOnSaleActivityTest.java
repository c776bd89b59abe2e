/*
 * Seeds three OnSaleItem rows into ExampleOnSaleActivity's ExampleDb, then steps the rotation by
 * posting to scrollHandler and idling the main looper, reading each title and detail from the
 * switcher's child 1. A tap on the second item shown must start SalesEventActivity with that item
 * as a serializable extra.
 */
package com.meldaro.merchant.activity.onk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.merchant.model.OnSaleItem;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExampleOnSaleActivityTest extends AppTest {

	@Test
	public void storedItemsRotateInTheirStoredOrderAndATapOpensTheItem() throws Exception {
		new ExampleOnSaleActivity.ExampleDb(app).insertAll(Arrays.asList(item("Tea", "5 yuan"), item("Cake", "a\r\nb"), item("Pie", null)));
		// Not resumed: its real-time timer would tick in between the test's own ticks.
		ExampleOnSaleActivity sale = Robolectric.buildActivity(ExampleOnSaleActivity.class).create().start().visible().get();
		// This first tick runs before the rows are loaded, so the test only waits for loaded and
		// ignores what it shows.
		sale.scrollHandler.sendEmptyMessage(0);
		waitFor(() -> sale.loaded);

		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sale.scrollHandler.sendEmptyMessage(0);
			shadowOf(Looper.getMainLooper()).idle();
			View v = sale.switcher.getChildAt(1);
			shown.append(((TextView) v.findViewById(ExampleOnSaleActivity.TITLE_ID)).getText()).append('|')
					.append(((TextView) v.findViewById(ExampleOnSaleActivity.DETAIL_ID)).getText()).append(' ');
			if (i == 1) {
				v.performClick();
				Intent opened = nextStarted(sale);
				assertEquals(ExampleOnSaleActivity.SalesEventActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals("Cake", ((OnSaleItem) opened.getSerializableExtra("SalesEventActivity")).label);
			}
		}
		// Items keep their insert order, \r\n becomes \n, a null value shows as empty text, and
		// the fourth tick wraps back to Tea.
		assertEquals("Tea|5 yuan Cake|a\nb Pie| Tea|5 yuan ", shown.toString());
	}

	private static OnSaleItem item(String label, String value) {
		OnSaleItem item = new OnSaleItem();
		item.label = label;
		item.value = value;
		return item;
	}
}
