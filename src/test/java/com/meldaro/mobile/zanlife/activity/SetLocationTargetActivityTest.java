/*
 * Robolectric tests for the city picker screen, driven through its list, header, current-location
 * line and letter side bar. Each test opens the screen itself; some first pick a city on one
 * screen and then reopen, because the chosen city is kept in ImageUrlBuilder and the new screen
 * reads it. A pick updates the header at once, but the screen finishes only after the clock is
 * advanced, which is why the tests call advance(100) before checking isFinishing. The first test
 * starts the screen from MainActivity's menu and hands RESULT_OK back, so the store list's reload
 * is seen from end to end.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

public class SetLocationTargetActivityTest extends AppTest {
	/**
	 * Adapter positions in the city list: each group header row sits just before its cities, so
	 * H_GROUP 4 is followed by HANGZHOU 5, and S_GROUP 6 by SHANGHAI 7 and SHENZHEN 8.
	 */
	private static final int SHANGHAI = 7, SHENZHEN = 8, S_GROUP = 6, HANGZHOU = 5, H_GROUP = 4;

	private SetLocationTargetActivity open() {
		return launch(SetLocationTargetActivity.class, new Intent(app, SetLocationTargetActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(SetLocationTargetActivity screen, int position) {
		ListView list = screen.cityListView;
		// ListView only has child views for rows on screen, so the adapter position is turned into
		// a child index by subtracting the first visible position; a row scrolled out of view
		// gives no child here.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkImgView).getVisibility() == View.VISIBLE;
	}

	private static BDLocation fix(String address) {
		// The coordinates are fixed; only the address varies, and a null address makes the screen
		// fall back to showing the coordinates.
		BDLocation location = new BDLocation();
		location.setLatitude(31.2304);
		location.setLongitude(121.4737);
		location.setAddrStr(address);
		return location;
	}

	@Test
	public void choosingACityFinishesWithOkAndTheStoreListReloadsNearestItFirst() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		advance(5000);
		assertTrue(waitFor(() -> main.storeList.size() == 15));
		// Menu row 1 is the one that starts the city picker for a result; the captured request is
		// reused below, both to launch the picker and to deliver its result.
		shadowOf(((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()).performItemClick(1);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

		SetLocationTargetActivity screen = launch(SetLocationTargetActivity.class, request.intent);
		shadowOf(screen.cityListView).performItemClick(HANGZHOU);
		assertEquals("Location: Hangzhou", text(screen, R.id.headerTitle));
		assertFalse(screen.isFinishing());
		advance(100);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Handing RESULT_OK back to MainActivity makes it reload, and the store at list position 1
		// is then one in Hangzhou rather than the earlier ordering.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> main.storeList.size() == 15));
		assertEquals("Wulin Square Bakery", ((SimpleStore) main.storeListView.getItemAtPosition(1)).name);
	}

	@Test
	public void theSameCityOrAGroupRowDoesNothingAndTheCheckMarkFollowsTheCity() {
		// A throwaway screen picks Shanghai so that the screen opened next starts with Shanghai as
		// the current city and its check mark.
		shadowOf(open().cityListView).performItemClick(SHANGHAI);
		advance(100);
		SetLocationTargetActivity screen = open();
		assertTrue(checked(screen, SHANGHAI));
		assertFalse(checked(screen, SHENZHEN));

		// Tapping the city already chosen, and tapping a group header, must both leave the screen
		// open even after the delay.
		shadowOf(screen.cityListView).performItemClick(SHANGHAI);
		shadowOf(screen.cityListView).performItemClick(S_GROUP);
		advance(100);
		assertFalse(screen.isFinishing());

		shadowOf(screen.cityListView).performItemClick(SHENZHEN);
		advance(100);
		assertTrue(checked(screen, SHENZHEN));
		assertFalse(checked(screen, SHANGHAI));
		// The new city is kept in ImageUrlBuilder, so it outlives this screen.
		assertEquals("Shenzhen", ImageUrlBuilder.getInstance(app).getCurrentCity().name);
	}

	@Test
	public void currentLocationLineSwitchesBackToAutomaticLocationOnlyFromACity() {
		SetLocationTargetActivity screen = open();
		// While no city is chosen the screen is already on automatic location, so neither the
		// header's other views nor the current-location line close it.
		tapEach((ViewGroup) screen.findViewById(R.id.headerTitle).getParent());
		screen.currentLocationView.performClick();
		advance(100);
		assertFalse(screen.isFinishing());

		shadowOf(screen.cityListView).performItemClick(SHANGHAI);
		advance(100);
		screen = open();
		screen.currentLocationView.performClick();
		assertEquals("Location: Automatic", text(screen, R.id.headerTitle));
		advance(100);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Going back to automatic clears the stored city to null.
		assertNull(ImageUrlBuilder.getInstance(app).getCurrentCity());
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void sideBarLetterJumpsTheListToItsGroup() {
		SetLocationTargetActivity screen = open();
		View sideBar = screen.findViewById(R.id.cityListSideBar);
		// The same time is used for the down and up events so that they form one gesture.
		long now = SystemClock.uptimeMillis();
		// B, G, H, S share the bar's height: the third quarter is H.
		float y = sideBar.getHeight() * 2.5f / 4;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		advance(20);
		assertEquals("H", screen.floatLetterView.getText().toString());
		assertEquals(View.VISIBLE, screen.floatLetterView.getVisibility());
		// The jump scrolls the list so that the H header row is the first one visible.
		assertEquals(H_GROUP, screen.cityListView.getFirstVisiblePosition());

		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		advance(100);
		assertEquals(View.GONE, screen.floatLetterView.getVisibility());
	}

	@Test
	public void currentLocationLineSaysLocatingThenShowsTheAddressOrElseCoordinatesEveryFiveSecondsWhileShown() {
		// A controller is kept, rather than using launch, so the test can pause the screen at the
		// end.
		ActivityController<SetLocationTargetActivity> controller = Robolectric.buildActivity(SetLocationTargetActivity.class).setup();
		SetLocationTargetActivity screen = controller.get();
		advance(100);
		assertEquals("Current location: Locating…", text(screen, R.id.currentLocTextView));

		// A fix with no address shows latitude,longitude, seen once the next five-second refresh
		// has run.
		ImageUrlBuilder.getInstance(app).setLocation(fix(null));
		advance(5000);
		assertEquals("Current location: 31.2304,121.4737", text(screen, R.id.currentLocTextView));

		ImageUrlBuilder.getInstance(app).setLocation(fix("People's Square, Shanghai"));
		// The line is redrawn on a timer, not when the location changes: 4900 ms after the last
		// refresh the old text remains, and 100 ms later the address appears.
		advance(4900);
		assertEquals("Current location: 31.2304,121.4737", text(screen, R.id.currentLocTextView));
		advance(100);
		assertEquals("Current location: People's Square, Shanghai", text(screen, R.id.currentLocTextView));

		// Once paused, the screen stops refreshing, so a later fix leaves the old address in
		// place.
		controller.pause();
		ImageUrlBuilder.getInstance(app).setLocation(fix(null));
		advance(5000);
		assertEquals("Current location: People's Square, Shanghai", text(screen, R.id.currentLocTextView));
	}
}
