/*
 * Checks AlertHelper.alertUser in two ringer modes. In normal mode it must play the alert sound
 * and vibrate; in silent mode it must only vibrate.
 */
package com.meldaro.lib.nf.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AlertHelperTest extends AppTest {

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	private void alertInRingerMode(int mode) {
		// Robolectric's media player can prepare only URIs it has media info for; this registers
		// the alert resource as 300 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alert),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// Every MediaPlayer created during the test is recorded, so the list size shows whether a
		// sound was started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
		AlertHelper.alertUser(app);
	}

	private void assertVibrated() {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat of -1 means the pattern plays once and does not loop.
		assertArrayEquals(new long[] { 10, 200, 10, 100 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void playsTheAlertSoundAndVibratesInNormalRingerMode() {
		alertInRingerMode(AudioManager.RINGER_MODE_NORMAL);

		assertEquals(1, players.size());
		assertEquals(R.raw.alert, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertVibrated();
	}

	@Test
	public void onlyVibratesOutsideNormalRingerMode() {
		alertInRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertVibrated();
		assertTrue(players.isEmpty());
	}
}
