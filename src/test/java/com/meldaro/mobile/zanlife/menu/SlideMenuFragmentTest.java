/*
 * Tests the slide menu in MainActivity. It checks that the menu button toggles the menu, that each
 * menu row closes the menu and opens its own screen, and that the member row either logs in or
 * logs out, depending on the member id stored before launch.
 */
package com.meldaro.mobile.zanlife.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.activity.LoginActivity;
import com.meldaro.mobile.zanlife.activity.MainActivity;
import com.meldaro.mobile.zanlife.activity.SetLocationTargetActivity;
import com.meldaro.mobile.zanlife.activity.StoreListMapActivity;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SlideMenuFragmentTest extends AppTest {

	private MainActivity open(long memberId) {
		// The member id is stored before launch because the member row's label is set from it when
		// the screen is built; 0 stands for logged out here.
		ImageUrlBuilder.getInstance(app).setMemberId(memberId);
		return launch(MainActivity.class, new Intent(app, MainActivity.class));
	}

	private static ListView rows(MainActivity main) {
		return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	private static String memberLabel(MainActivity main) {
		return ((TextView) main.findViewById(R.id.memberName)).getText().toString();
	}

	@Test
	public void menuButtonOpensTheMenuAndEachRowClosesItAndOpensItsScreen() throws Exception {
		MainActivity main = open(0);
		ListView stores = (ListView) main.findViewById(R.id.listView);
		advance(5000);
		// The list view counts two rows beyond the 15 stores.
		assertTrue(waitFor(() -> stores.getCount() == 15 + 2));
		// The menu button is found by its place in the layout: the second child of the first child
		// of the list's parent.
		View menuButton = ((ViewGroup) ((ViewGroup) stores.getParent()).getChildAt(0)).getChildAt(1);

		menuButton.performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// Row 0 closes the menu and opens the map with all 15 stores loaded.
		shadowOf(rows(main)).performItemClick(0);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		Intent map = nextStarted(main);
		assertEquals(StoreListMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(15, ((List<?>) map.getSerializableExtra("storeList")).size());

		shadowOf(rows(main)).performItemClick(1);
		ShadowActivity.IntentForResult city = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SetLocationTargetActivity.class.getName(), city.intent.getComponent().getClassName());

		// Row 2 shares through a chooser whose text begins with share_content_main.
		shadowOf(rows(main)).performItemClick(2);
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_content_main)));

		menuButton.performClick();
		// Two clicks open and then close the menu again.
		menuButton.performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void memberRowLogsInWhenLoggedOutAndLogsOutWhenLoggedIn() {
		MainActivity main = open(0);
		assertEquals(app.getString(R.string.member_login), memberLabel(main));
		// Logged out, the row starts LoginActivity for a result.
		main.findViewById(R.id.memberClcikView).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		main = open(1001);
		assertEquals(app.getString(R.string.member_logout), memberLabel(main));
		// Logged in, the row logs out at once: toast, member id back to 0, and label back to
		// login.
		main.findViewById(R.id.memberClcikView).performClick();
		assertEquals(app.getString(R.string.logout_done), toast());
		assertEquals(0, ImageUrlBuilder.getInstance(app).getMemberId());
		assertEquals(app.getString(R.string.member_login), memberLabel(main));
	}
}
