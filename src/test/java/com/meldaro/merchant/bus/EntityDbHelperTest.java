/*
 * Tests EntityDbHelper, the base for helpers where a subclass names a database file and lists its
 * entity classes. insertAll, selectAll, deleteAll and loadAsync then work on any of those classes.
 * StoreDb is a local subclass for the store-side entities, and ExampleMainActivity.ExampleDb
 * covers coupons and sales events.
 */
package com.meldaro.merchant.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldaro.AppTest;
import com.meldaro.merchant.activity.ExampleMainActivity;
import com.meldaro.merchant.vo.Coupon;
import com.meldaro.merchant.vo.Reservation;
import com.meldaro.merchant.vo.RptMonthlySale;
import com.meldaro.merchant.vo.SalesEvent;
import com.meldaro.merchant.vo.Store;
import com.meldaro.merchant.vo.StorePic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EntityDbHelperTest extends AppTest {

	/**
	 * Lists four entity classes so that insertAll can take them mixed in one list, as the second
	 * test does.
	 */
	static class StoreDb extends EntityDbHelper {
		StoreDb(Context context) {
			super(context, "stores.db");
		}

		@Override
		protected Class<?>[] entityClasses() {
			return new Class<?>[] { Store.class, StorePic.class, Reservation.class, RptMonthlySale.class };
		}
	}

	@Test
	public void insertReplacesTheSameKeyKeepsEachNewAutoIncrementRowAndSelectListsNewestFirst() {
		EntityDbHelper db = new ExampleMainActivity.ExampleDb(app);
		// Coupon 1 is inserted twice, and the later row, issued at 400, replaces the first,
		// leaving 3 rows. Newest issuedTime first gives 400, 300, 200, which is ids 1, 2, 3.
		db.insertAll(Arrays.asList(coupon(1, 100, "old"), coupon(2, 300, "b"), coupon(3, 200, "c"), coupon(1, 400, "new")));

		List<Coupon> rows = db.selectAll(Coupon.class);
		assertEquals(3, rows.size());
		assertEquals("new", rows.get(0).title);
		assertEquals(400L, rows.get(0).issuedTime);
		assertEquals(2, rows.get(1).couponId);
		assertEquals(3, rows.get(2).couponId);

		EntityDbHelper reservations = new StoreDb(app);
		// Two reservations with id 0 are both kept and read back with ids 1 and 2. The later
		// insert with id 1 replaces row 1, so no third row appears and id 1 now has requestTime
		// 300.
		reservations.insertAll(Arrays.asList(reservation(0, 100), reservation(0, 200)));
		reservations.insertAll(Arrays.asList(reservation(1, 300)));
		List<Reservation> kept = reservations.selectAll(Reservation.class);
		assertEquals(2, kept.size());
		assertEquals(Arrays.asList(1L, 2L), Arrays.asList(kept.get(0).reservationId, kept.get(1).reservationId));
		assertEquals(300L, kept.get(0).requestTime);
	}

	@Test
	public void storesAndPicsListBySortAscendingReportsListKeepRealsAndDeleteClearsOneTable() {
		EntityDbHelper db = new StoreDb(app);
		Store store = new Store();
		store.lat = 31.2400123;
		RptMonthlySale report = new RptMonthlySale();
		report.month = 8;
		report.ta = 1234.5f;
		// Store lat is a double with seven decimals and the report's ta is a float; reading both
		// back with zero delta checks that no precision is lost.
		db.insertAll(Arrays.asList(store, pic(1, 3), pic(2, 1), pic(3, 2), report));
		List<RptMonthlySale> reports = db.selectAll(RptMonthlySale.class);
		assertEquals(8, reports.get(0).month);
		assertEquals(1234.5f, reports.get(0).ta, 0);

		List<StorePic> pics = db.selectAll(StorePic.class);
		// Pictures are listed by sort ascending: sorts 1, 2, 3 belong to ids 2, 3, 1.
		assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(pics.get(0).picId, pics.get(1).picId, pics.get(2).picId));
		// deleteAll clears only the StorePic table; the Store row is still read back afterwards.
		db.deleteAll(StorePic.class);
		assertTrue(db.selectAll(StorePic.class).isEmpty());
		assertEquals(31.2400123, db.selectAll(Store.class).get(0).lat, 0);
	}

	@Test
	public void loadAsyncSendsTheRowsAsRetValues() throws Exception {
		EntityDbHelper db = new ExampleMainActivity.ExampleDb(app);
		SalesEvent event = new SalesEvent();
		event.eventId = 9;
		event.brief = "brief";
		db.insertAll(Arrays.asList(event));
		List<Object> got = new ArrayList<Object>();
		// The rows arrive in the message data as an ArrayList under retValues, handled on the main
		// looper.
		db.loadAsync(SalesEvent.class, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.addAll((ArrayList<?>) msg.getData().getSerializable("retValues"));
			}
		});

		assertTrue(waitFor(() -> !got.isEmpty()));
		assertEquals("brief", ((SalesEvent) got.get(0)).brief);
	}

	private static Coupon coupon(int id, long issued, String title) {
		Coupon c = new Coupon();
		c.couponId = id;
		c.issuedTime = issued;
		c.title = title;
		return c;
	}

	private static Reservation reservation(long id, long requestTime) {
		Reservation r = new Reservation();
		r.reservationId = id;
		r.requestTime = requestTime;
		return r;
	}

	private static StorePic pic(int id, int sort) {
		StorePic p = new StorePic();
		p.picId = id;
		p.sort = sort;
		return p;
	}
}
