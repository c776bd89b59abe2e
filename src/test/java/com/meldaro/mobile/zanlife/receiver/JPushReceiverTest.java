/*
 * Exercises the push receiver by broadcasting JPush actions that carry a JSON extra and
 * notification id 7, then checks which activity is started and with what extras. Each broadcast is
 * followed by idling the main looper, so the receiver runs before any assert. opened() polls until
 * the receiver has started NFMsgProxyActivity and returns the event it was given. Where no message
 * can be fetched, the app is expected to open at SplashScreenActivity instead.
 */
package com.meldaro.mobile.zanlife.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.meldaro.AppTest;
import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.activity.NFMsgProxyActivity;
import com.meldaro.mobile.zanlife.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class JPushReceiverTest extends AppTest {

	@Before
	public void alertSoundPlays() {
		// Robolectric's ShadowMediaPlayer needs a MediaInfo for every data source it is given, so
		// an empty one lets the receiver's alert sound be prepared in every test.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
	}

	private void push(String action, String extra) {
		// Id 7 is the id the first test posts a notification under, so that test can see whether
		// the notification the push names was removed.
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		// In Robolectric's paused looper mode, sendBroadcast only queues the delivery, and idle()
		// runs onReceive before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The event NFMsgProxyActivity is opened with, once the server's answer has come. */
	private StoreEvent opened() throws Exception {
		// A one-element array holds the result, because a lambda can only capture effectively
		// final locals.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to opened() consumes
		// one start and a test can call it again for its next push.
		assertTrue(waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(NFMsgProxyActivity.class.getName(), next[0].getComponent().getClassName());
		// The receiver starts the activity from a non-activity context, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return (StoreEvent) next[0].getSerializableExtra("storeEventValue");
	}

	@Test
	public void nearFieldNotificationOpensItsMessageWithAnAlertAndIsRemoved() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted first, so that its removal by the receiver can be observed.
		notifications.notify(7, new Notification());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msgType\":\"B\",\"nfId\":101}");

		StoreEvent event = opened();
		assertEquals(2, event.eventId);
		assertEquals("Bund Coffee Roasters", event.storeName);
		assertNull(shadowOf(notifications).getNotification(7));
		assertArrayEquals(new long[] {10, 200, 10, 100}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void geofenceAndWebPushMessagesAreFetchedByTheirIds() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msgType\":\"C\",\"gfId\":203}");
		assertEquals(3, opened().eventId);

		// The second push uses ACTION_NOTIFICATION_OPENED instead of RECEIVED, so both actions are
		// shown to lead to a fetch by id.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"D\",\"msgId\":301}");
		assertEquals(12, opened().eventId);
	}

	@Test
	public void openedWithoutAUsableMsgIdOpensTheApp() {
		// A msgId of "x" cannot be parsed as a number, so the splash screen is expected at once,
		// with no wait for a server answer.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"B\",\"msgId\":\"x\"}");
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A numeric msgId with msgType "A" also falls back to the splash screen.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"A\",\"msgId\":301}");
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, queued());
	}

	@Test
	public void otherMessageTypesAreIgnored() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msgType\":\"A\",\"nfId\":101}");
		assertEquals(0, queued());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
