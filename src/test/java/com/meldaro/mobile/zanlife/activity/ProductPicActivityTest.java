/*
 * Checks the product picture screen: the "picIndex" extra picks which of the store's products is
 * shown first. Choosing another product in the horizontal gallery, by a real tap or by
 * performItemClick, updates the detail text and the image URL. The detail shows the product name
 * and description on two lines. The image file name carries the product's position counted from
 * one, so index 2 gives p3.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.view.HorizontalListView;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import org.junit.Test;

public class ProductPicActivityTest extends AppTest {

	/**
	 * Sends a down and an up at one point, then moves the clock past the double-tap timeout so the
	 * touch ends as a single tap.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		advance(ViewConfiguration.getDoubleTapTimeout() + 50);
	}

	@Test
	public void showsTheChosenPictureAndTheOneTappedInTheGallery() throws Exception {
		SimpleStore store = StoreDetailActivityTest.store(1);
		// Index 2 selects the third product, whose image ends in store1_p3.jpg.
		Intent intent = new Intent(app, ProductPicActivity.class).putExtra("store", store).putExtra("picIndex", 2);
		ProductPicActivity pics = launch(ProductPicActivity.class, intent);
		assertEquals(store.name, ((TextView) pics.findViewById(R.id.storeNameTextView)).getText().toString());
		assertEquals("Cold Brew\nSteeped for 18 hours", pics.detailTextView.getText().toString());
		assertTrue(pics.picImageView.getImageURL().endsWith("/images/store1_p3.jpg"));

		HorizontalListView gallery = (HorizontalListView) pics.findViewById(R.id.productGallery);
		View second = gallery.getChildAt(1);
		// Taps the centre of the second visible child, which selects the product at index 1.
		tap(gallery, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
		assertEquals("Flat White\nVelvety milk over ristretto", pics.detailTextView.getText().toString());

		// Index 3 selects the fourth product, whose image ends in store1_p4.jpg.
		gallery.performItemClick(gallery.getChildAt(3), 3, 3);
		assertEquals("Beans 250 g\nYunnan washed, medium roast", pics.detailTextView.getText().toString());
		assertTrue(pics.picImageView.getImageURL().endsWith("/images/store1_p4.jpg"));
	}
}
