/*
 * Tests the per-store in-store push switch: the switch is on by default, and unticking it stores
 * false for that store only.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import org.junit.Test;

public class StoreConfigActivityTest extends AppTest {

	private CheckBox pushSwitch(int storeId) {
		// Each call launches a new config screen, so the box shows what is stored at that moment
		// rather than an earlier screen's state.
		StoreConfigActivity config = launch(StoreConfigActivity.class,
				new Intent(app, StoreConfigActivity.class).putExtra("storeId", storeId));
		return (CheckBox) config.findViewById(R.id.inStorePushCheckBox);
	}

	@Test
	public void inStorePushIsOnUntilSwitchedOffForThatStore() {
		CheckBox box = pushSwitch(1);
		// Tapping the row's other views must neither change the box nor show a toast.
		tapEach((ViewGroup) ((ViewGroup) box.getParent()).getChildAt(0));
		assertTrue(box.isChecked());
		assertNull(toast());

		box.performClick();
		assertFalse(ImageUrlBuilder.getInstance(app).isInStorePushEnabled(1));
		assertEquals(app.getString(R.string.config_done), toast());
		assertFalse(pushSwitch(1).isChecked());
		// The stored setting is kept per store id: store 2 stays on after store 1 is turned off.
		assertTrue(pushSwitch(2).isChecked());

		pushSwitch(1).performClick();
		assertTrue(ImageUrlBuilder.getInstance(app).isInStorePushEnabled(1));
	}
}
