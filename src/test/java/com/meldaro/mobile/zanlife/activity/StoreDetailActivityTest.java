/*
 * Robolectric tests for the store page. Each test first fetches the store and its member events
 * through the app's own requests, so the page is fed real response data, then starts the page with
 * that store as the "store" extra. The controller kept in a field lets tests pause, stop, restart
 * and destroy the page, to check the banner timer and how the member events are reloaded. Clicks
 * on rows, arrows and menu items are checked through the intents they start, the dialogs and
 * toasts they show, and the visibility of views.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.adapter.BannerPagerAdapter;
import com.meldaro.mobile.zanlife.request.MemberEventListRequest;
import com.meldaro.mobile.zanlife.request.StoreDetailRequest;
import com.meldaro.mobile.zanlife.view.HorizontalListView;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StoreDetailActivityTest extends AppTest {

	/** The store as the server sends it. */
	static SimpleStore store(int storeId) throws Exception {
		// A one-element array is used as a holder that the response lambda can write to; waitFor
		// then polls until the body has arrived.
		String[] body = new String[1];
		new StoreDetailRequest(RuntimeEnvironment.getApplication(), storeId, r -> body[0] = r, null).send();
		assertTrue(waitFor(() -> body[0] != null));
		return JsonMapper.getMapper().readValue(body[0], SimpleStore.class);
	}

	/** The store's member event as the server lists it for this installation. */
	static MemberEvent event(int storeId, int eventId) throws Exception {
		// The same holder pattern as store(), for the member event list of one store.
		String[] body = new String[1];
		new MemberEventListRequest(RuntimeEnvironment.getApplication(), storeId, r -> body[0] = r, null).send();
		assertTrue(waitFor(() -> body[0] != null));
		// Picks the event by id from the list; when it is absent an AssertionError is thrown, so
		// the calling test fails instead of getting null.
		for (MemberEvent e : JsonMapper.getMapper().readValue(body[0], MemberEvent[].class)) {
			if (e.eventId == eventId) {
				return e;
			}
		}
		throw new AssertionError("no event " + eventId);
	}

	/**
	 * Set by open() on every call, so it always refers to the page opened last.
	 */
	private ActivityController<StoreDetailActivity> controller;

	private StoreDetailActivity open(int storeId, boolean fromList) throws Exception {
		Intent intent = new Intent(app, StoreDetailActivity.class).putExtra("store", store(storeId));
		// The flag is only added when true; when it is absent the page counts as not opened from
		// the list, which changes what back does.
		if (fromList) {
			intent.putExtra("fromMainActivity", true);
		}
		controller = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup();
		return controller.get();
	}

	private static String text(StoreDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void click(StoreDetailActivity page, int id) {
		page.findViewById(id).performClick();
	}

	/** Taps the member event page showing this event. */
	private static void tapEvent(ViewPager pager, String name) {
		// Only pages the ViewPager has attached are children here; with the default offscreen
		// limit of one, these are the current page and its neighbours, so the named event must be
		// within one page of the current item.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.eventNameTextView)).getText().toString())) {
				v.performClick();
				return;
			}
		}
		fail("no page for " + name);
	}

	@Test
	public void showsTheStoreFromTheListWithAnAdvancingBannerAndItsMemberEvents() throws Exception {
		StoreDetailActivity page = open(1, true);

		assertEquals("Bund Coffee Roasters", text(page, R.id.storeNameTextView));
		assertEquals("18 Zhongshan East 1st Rd, Huangpu, Shanghai", text(page, R.id.addressTextView));
		assertEquals("021-63210001", text(page, R.id.telTextView));
		assertEquals("Open 7:00-22:00", text(page, R.id.noteTextView));
		ViewGroup dots = (ViewGroup) page.findViewById(R.id.pagingLayout);
		// One dot per banner image, so the fetched store has three images.
		assertEquals(3, dots.getChildCount());
		assertEquals(0, page.bannerPager.getCurrentItem());
		// The banner must move to item 1 on its own, with no input from the test.
		assertTrue(waitFor(() -> page.bannerPager.getCurrentItem() == 1));
		// The dot for the current item is white and the others light grey.
		assertEquals(Color.WHITE, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.LTGRAY, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
		assertEquals(View.VISIBLE, page.memberEventView.getVisibility());
		assertEquals(3, page.memberEventPager.getAdapter().getCount());
	}

	@Test
	public void aReplacedBannerStartsAtItsFirstDotAdvancesOnceEachFourSecondsAndStopsWithTheScreen() throws Exception {
		StoreDetailActivity page = open(1, true);
		// Moving to item 2 first shows that setting a new adapter sends the banner back to the
		// first dot.
		page.bannerPager.setCurrentItem(2);
		page.setPagerAdapter(new BannerPagerAdapter(page, List.of("a.png", "b.png")));
		long replaced = System.currentTimeMillis();
		ViewGroup dots = (ViewGroup) page.findViewById(R.id.pagingLayout);
		assertEquals(2, dots.getChildCount());
		assertEquals(Color.WHITE, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
		// Waiting just over 4.5 s allows exactly one four-second advance, so the banner is on item
		// 1 and not yet on a later item.
		assertTrue(waitFor(() -> System.currentTimeMillis() - replaced > 4500));
		assertEquals(1, page.bannerPager.getCurrentItem());

		controller.pause().stop().destroy();
		// autoScrollTimer is a private field declared on GalleryActivity and is read by
		// reflection; get only succeeds if the page is a GalleryActivity.
		Field timer = GalleryActivity.class.getDeclaredField("autoScrollTimer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(page)).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the auto-advance timer outlived the screen");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void rowsExpandTheInfoCallShowTheMapOpenTheWebSiteAndTheProductPictures() throws Exception {
		StoreDetailActivity page = open(1, true);
		View info = page.findViewById(R.id.storeInfoView);
		View infoRow = (View) page.findViewById(R.id.dropdownImgView).getParent();
		// The info row toggles the intro panel: first click shows it, second hides it.
		infoRow.performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("Single-origin coffee roasted on site, with a view of the river.", text(page, R.id.storeIntroTextView));
		infoRow.performClick();
		assertEquals(View.GONE, info.getVisibility());

		((View) page.findViewById(R.id.telTextView).getParent()).performClick();
		// The phone row asks first in a dialog showing the number; the dial intent is only started
		// after the positive button and a main looper idle.
		assertEquals("021-63210001", message(dialog()));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = nextStarted(page);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63210001", dial.getDataString());

		((View) page.findViewById(R.id.addressTextView).getParent()).performClick();
		// The address row opens the map with only this store; both flags default to true in the
		// getBooleanExtra calls, so the asserts need them sent as false.
		Intent map = nextStarted(page);
		assertEquals(StoreListMapActivity.class.getName(), map.getComponent().getClassName());
		List<?> stores = (List<?>) map.getSerializableExtra("storeList");
		assertEquals(1, stores.size());
		assertEquals(1, ((SimpleStore) stores.get(0)).storeId);
		assertFalse(map.getBooleanExtra("needRefresh", true));
		assertFalse(map.getBooleanExtra("needViewDetail", true));

		click(page, R.id.forwardImgView);
		Intent web = nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com/bund-coffee", web.getDataString());

		((HorizontalListView) page.findViewById(R.id.productGallery)).performItemClick(null, 2, 2);
		Intent pics = nextStarted(page);
		assertEquals(ProductPicActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals(4, ((SimpleStore) pics.getSerializableExtra("store")).productPicList.size());
		assertEquals(2, pics.getIntExtra("picIndex", -1));
	}

	@Test
	public void moreMenuClosesOnTheCoverAndOffersRecommendAndStoreConfig() throws Exception {
		StoreDetailActivity page = open(1, true);
		View cover = page.findViewById(R.id.coverView);
		ViewGroup menu = (ViewGroup) page.findViewById(R.id.moreFloatView);
		click(page, R.id.moreImgView);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Tapping the cover hides both the cover and the menu.
		cover.performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.GONE, cover.getVisibility());

		click(page, R.id.moreImgView);
		// The first menu item shares through a chooser whose text names the store; the second
		// opens StoreConfigActivity for this store id and closes the menu.
		menu.getChildAt(0).performClick();
		Intent chooser = nextStarted(page);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Take a look at Bund Coffee Roasters on District Guide."));

		menu.getChildAt(1).performClick();
		Intent config = nextStarted(page);
		assertEquals(StoreConfigActivity.class.getName(), config.getComponent().getClassName());
		assertEquals(1, config.getIntExtra("storeId", 0));
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void memberEventPagesFollowTheArrowsAndOpenCouponOrEventDetail() throws Exception {
		StoreDetailActivity page = open(1, true);
		assertTrue(waitFor(() -> page.memberEventView.getVisibility() == View.VISIBLE));
		// On the first page only the right arrow shows; on the last page only the left.
		assertEquals(View.GONE, page.leftIconImage.getVisibility());
		assertEquals(View.VISIBLE, page.rightIconImage.getVisibility());
		page.rightIconImage.performClick();
		assertEquals(1, page.memberEventPager.getCurrentItem());
		assertEquals(View.VISIBLE, page.leftIconImage.getVisibility());
		page.rightIconImage.performClick();
		assertEquals(2, page.memberEventPager.getCurrentItem());
		assertEquals(View.GONE, page.rightIconImage.getVisibility());
		PagerAdapter shown = page.memberEventPager.getAdapter();
		// Going through restart makes the page load its member events again, seen as a new
		// adapter; the pager keeps item 2 and the arrow state.
		controller.pause().stop().restart().start().resume();
		assertTrue(waitFor(() -> page.memberEventPager.getAdapter() != shown));
		assertEquals(2, page.memberEventPager.getCurrentItem());
		assertEquals(View.GONE, page.rightIconImage.getVisibility());

		// The event on page 2 is a coupon, id 3, opened with the store id, logo and colour as
		// extras.
		tapEvent(page.memberEventPager, "Welcome gift: 10 off");
		Intent coupon = nextStarted(page);
		assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals(3, ((MemberEvent) coupon.getSerializableExtra("memberEvent")).eventId);
		assertEquals(1, coupon.getIntExtra("storeId", 0));
		assertEquals("store1_logo.png", coupon.getStringExtra("storeLogoUrl"));
		assertEquals(Color.parseColor("#6D4C41"), coupon.getIntExtra("defaultColor", 0));
		// This coupon must sit on a page attached next to item 2 for tapEvent to find it.
		tapEvent(page.memberEventPager, "15% off any drink");
		assertEquals(CouponDetailActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		page.leftIconImage.performClick();
		// Two left taps return to item 0, where event 1 opens EventDetailActivity rather than the
		// coupon screen.
		page.leftIconImage.performClick();
		assertEquals(0, page.memberEventPager.getCurrentItem());
		tapEvent(page.memberEventPager, "Latte Art Workshop");
		Intent event = nextStarted(page);
		assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(1, ((MemberEvent) event.getSerializableExtra("memberEvent")).eventId);
	}

	@Test
	public void withoutAWebSiteToastsAndBackStartsTheListOnlyWhenNotOpenedFromIt() throws Exception {
		StoreDetailActivity page = open(2, false);
		// Store 2 has no web site, so the forward arrow only shows a toast and starts nothing.
		click(page, R.id.forwardImgView);
		assertEquals(app.getString(R.string.no_url_found), toast());
		assertNull(nextStarted(page));
		// Opened from outside the list, back starts MainActivity before finishing; opened from the
		// list, back just finishes.
		page.onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertTrue(page.isFinishing());

		StoreDetailActivity fromList = open(2, true);
		fromList.onBackPressed();
		assertNull(nextStarted(fromList));
		assertTrue(fromList.isFinishing());
	}
}
