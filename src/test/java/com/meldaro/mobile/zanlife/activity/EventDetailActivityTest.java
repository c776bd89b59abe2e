/*
 * Checks that the event detail screen fills its name, duration, brief and detail views from the
 * "memberEvent" extra. It also checks that pressing back returns to the store detail screen only
 * when a "store" extra was passed. Each test launches the screen with an intent built from
 * StoreDetailActivityTest's store and event fixtures, reads TextView texts by id, then presses
 * back and inspects the next started intent. The default time zone is pinned around each test
 * because the expected duration strings are local-time renderings.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventDetailActivityTest extends AppTest {
	/**
	 * Holds the default zone from before the test so restoreZone can put it back; without that,
	 * later tests in the same JVM would run in Shanghai time.
	 */
	private TimeZone zone;

	@Before
	public void inShanghai() {
		zone = TimeZone.getDefault();
		// The expected duration strings assume Asia/Shanghai local time; in another zone the
		// fixture times could shift across a day boundary.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Casts the view with the given id to TextView; a ClassCastException means the layout id
	 * points at a different widget.
	 */
	private static String text(EventDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheEventAndGoesBackToItsStore() throws Exception {
		SimpleStore store = StoreDetailActivityTest.store(1);
		EventDetailActivity screen = launch(EventDetailActivity.class, new Intent(app, EventDetailActivity.class)
				.putExtra("store", store).putExtra("memberEvent", StoreDetailActivityTest.event(1, 1)));
		assertEquals("Latte Art Workshop", text(screen, R.id.eventNameTextView));
		// Event 1 of store 1 is shown as dates only, with no times.
		assertEquals("2025-01-01 ~ 2030-12-31", text(screen, R.id.eventDurationTextView));
		assertEquals("Learn to pour a rosetta", text(screen, R.id.eventBriefTextView));
		assertEquals("Saturdays 15:00, free for members, 8 seats.", text(screen, R.id.eventDetailTextView));

		screen.onBackPressed();
		Intent back = nextStarted(screen);
		assertEquals(StoreDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("Bund Coffee Roasters", ((SimpleStore) back.getSerializableExtra("store")).name);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showsTimesUnlessOnlyTheDateIsAskedAndGoesPlainBackWithoutAStore() throws Exception {
		// Only a "storeId" extra is passed here, no SimpleStore, so back has no store to return
		// to.
		EventDetailActivity screen = launch(EventDetailActivity.class, new Intent(app, EventDetailActivity.class)
				.putExtra("memberEvent", StoreDetailActivityTest.event(2, 6)).putExtra("storeId", 2));
		// Event 6 of store 2 is shown with hour and minute on both ends of the range.
		assertEquals("2025-03-01 00:00 ~ 2030-05-31 23:59", text(screen, R.id.eventDurationTextView));

		screen.onBackPressed();
		// With no store extra, back starts nothing and only finishes the screen.
		assertNull(nextStarted(screen));
		assertTrue(screen.isFinishing());
	}
}
