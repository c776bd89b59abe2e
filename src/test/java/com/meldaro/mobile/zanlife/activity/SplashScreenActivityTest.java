/*
 * Tests the splash screen: it shows the version, zeroes the stored beacon sync time at once, and
 * after one second opens either the store list or the remembered store's page, then finishes.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTest {

	@Test
	public void showsVersionResetsSyncTimeAndOpensTheStoreListAfterOneSecond() {
		// A nonzero stored sync time makes the reset to 0 visible.
		app.getSharedPreferences("GeofenceSyncer", Context.MODE_PRIVATE).edit().putLong("lastSyncStoreBeaconDataTime", 5L).commit();
		SplashScreenActivity splash = launch(SplashScreenActivity.class, null);

		assertEquals("Version 1.0.0 (1)", ((TextView) splash.findViewById(R.id.packInfoTxv)).getText().toString());
		assertEquals(0L, app.getSharedPreferences("GeofenceSyncer", Context.MODE_PRIVATE).getLong("lastSyncStoreBeaconDataTime", -1));
		// Nothing has been started before the one-second delay passes.
		assertNull(nextStarted(splash));
		advance(1000);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void opensTheRememberedStoresPage() {
		// Once a store is remembered in ImageUrlBuilder, the splash screen opens
		// StoreDetailActivity with that store as the "store" extra instead of the list.
		SimpleStore store = new SimpleStore();
		store.storeId = 2;
		store.name = "Nanjing Road Fashion House";
		ImageUrlBuilder.getInstance(app).setStore(store);
		SplashScreenActivity splash = launch(SplashScreenActivity.class, null);
		advance(1000);

		Intent next = nextStarted(splash);
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Nanjing Road Fashion House", ((SimpleStore) next.getSerializableExtra("store")).name);
	}
}
