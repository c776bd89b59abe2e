/*
 * Tests ExampleMainActivity's promo rotation and gallery, with two sales events and two coupons
 * seeded into its ExampleDb before the activity is created. A tick is driven by posting to
 * displayHandler or scrollHandler and idling the main looper, and its result is read from the
 * switcher's child 1. actionLogs counts start records in ApiServer whose path ends with the
 * package name and this device's identifier.
 */
package com.meldaro.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.meldaro.AppTest;
import com.meldaro.merchant.startup.DeviceInfo;
import com.meldaro.merchant.vo.Coupon;
import com.meldaro.merchant.vo.SalesEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ExampleMainActivityTest extends AppTest {
	private ExampleMainActivity main;

	// Not resumed unless asked: the real-time timers would tick in between the test's own ticks.
	private ActivityController<ExampleMainActivity> launchMain(boolean resume) {
		// Issued times 100 to 400 interleave events and coupons, so newest first gives C4, E3, C2,
		// E1. The brief with \r\n checks line-ending conversion, and the null coupon content
		// checks the hidden detail.
		new ExampleMainActivity.ExampleDb(app).insertAll(Arrays.asList(event(1, 100, "E1", "line1\r\nline2"),
				event(3, 300, "E3", "b"), coupon(2, 200, "C2", null), coupon(4, 400, "C4", "c")));
		ActivityController<ExampleMainActivity> controller = Robolectric.buildActivity(ExampleMainActivity.class).create();
		main = controller.get();
		// Zero animation duration lets the gallery's selection settle within one looper idle.
		main.gallery.setAnimationDuration(0);
		return resume ? controller.start().resume().visible() : controller.start().visible();
	}

	// Robolectric's switcher keeps handing out child 1 as the next view.
	private View tick() {
		main.displayHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		return main.switcher.getChildAt(1);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private long actionLogs() {
		DeviceInfo.load();
		String path = " path=" + app.getPackageName() + "/" + DeviceInfo.getIdentifier();
		return ApiServer.records().stream().filter(r -> r.startsWith("actionLog actionTypeId=1 deviceType=1") && r.endsWith(path)).count();
	}

	@Test
	public void theTimersShowTheNewestPromoAndTheStartIsLogged() throws Exception {
		long logged = actionLogs();
		ActivityController<ExampleMainActivity> controller = launchMain(true);
		// Waits on the real timers until a title is filled in, then pauses the activity so they
		// stop before the assertions run.
		boolean shown = waitFor(() -> text(main.switcher.getChildAt(1), ExampleMainActivity.TITLE_ID).length() > 0);
		controller.pause();

		assertTrue(shown);
		assertEquals("C4", text(main.switcher.getChildAt(1), ExampleMainActivity.TITLE_ID));
		assertTrue(waitFor(() -> actionLogs() > logged));
	}

	@Test
	public void eachTickShowsTheNextItemByIssuedTimeWithItsDetailIconAndTarget() throws Exception {
		launchMain(false);
		// This tick comes before the async loads have finished, so the title is still empty.
		assertEquals("", text(tick(), ExampleMainActivity.TITLE_ID));
		waitFor(() -> main.salesLoaded && main.couponsLoaded);

		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			View item = tick();
			titles.append(text(item, ExampleMainActivity.TITLE_ID)).append(' ');
			// The second item is E3, and a sales event shows the star_on icon.
			if (i == 1) {
				ImageView icon = (ImageView) item.findViewById(ExampleMainActivity.ICON_ID);
				assertEquals(android.R.drawable.star_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
			} else if (i == 2) {
				// C2 has null content, so its detail view is gone; a tap passes defaultIndex 1,
				// which matches C2's place among the coupons newest first.
				assertEquals(View.GONE, item.findViewById(ExampleMainActivity.DETAIL_ID).getVisibility());
				item.performClick();
				assertEquals(1, nextStarted(main).getIntExtra("defaultIndex", -1));
			} else if (i == 3) {
				// E1's \r\n has become \n, and a tap opens SalesEventActivity with eventId 1 and
				// the fromRotation flag set.
				assertEquals("line1\nline2", text(item, ExampleMainActivity.DETAIL_ID));
				item.performClick();
				Intent opened = nextStarted(main);
				assertEquals(ExampleMainActivity.SalesEventActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(1, opened.getIntExtra("eventId", 0));
				assertTrue(opened.getBooleanExtra("fromRotation", false));
			}
		}
		// After E1, the fifth tick wraps back to C4.
		assertEquals("C4 E3 C2 E1 C4 ", titles.toString());
	}

	@Test
	public void galleryScrollsToTheLastImageAndBack() {
		launchMain(false);
		StringBuilder positions = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			main.scrollHandler.sendEmptyMessage(0);
			shadowOf(Looper.getMainLooper()).idle();
			positions.append(main.gallery.getSelectedItemPosition());
		}
		// Positions 1, 2, 1, 0, 1 show the scroll moving forward to the last image at 2, back down
		// to 0, and forward again.
		assertEquals("12101", positions.toString());
	}

	private static SalesEvent event(int id, long issued, String name, String brief) {
		SalesEvent e = new SalesEvent();
		e.eventId = id;
		e.issuedTime = issued;
		e.name = name;
		e.brief = brief;
		return e;
	}

	private static Coupon coupon(int id, long issued, String title, String content) {
		Coupon c = new Coupon();
		c.couponId = id;
		c.issuedTime = issued;
		c.title = title;
		c.content = content;
		return c;
	}
}
