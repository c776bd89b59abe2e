/*
 * Alerts the user by playing the sound resource held in GeofenceResources.resourceId, but only
 * when the ringer is in normal mode. It then vibrates in any ringer mode, with the pattern off 10
 * ms, on 200, off 10, on 100 and no repeat. Any exception is caught and printed.
 */
package com.meldaro.lib.nf.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.meldaro.lib.geofence.GeofenceResources;

public final class AlertHelper {
	public static void alertUser(final Context ctx) {
		try {
			if (((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE))
					.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				MediaPlayer mp = MediaPlayer.create(ctx,
						GeofenceResources.resourceId);
				// Frees the player once playback ends, because no other code keeps a reference to
				// it.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			}
			((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE))
					.vibrate(new long[] { 10, 200, 10, 100 }, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
