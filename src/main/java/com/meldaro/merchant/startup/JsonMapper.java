/*
 * Gathers a shared codehaus Jackson ObjectMapper and three UI helpers. The mapper is set up once
 * when the class loads and is then reused. With FAIL_ON_UNKNOWN_PROPERTIES off, JSON properties
 * that have no matching field are skipped instead of causing an error. The other methods convert
 * dp to pixels, format a time span, and ask for confirmation before opening the dialler.
 */
package com.meldaro.merchant.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds the one Jackson mapper shared by the app, which skips unknown properties, and a few small
 * display helpers.
 */
public final class JsonMapper {

	/**
	 * A configured ObjectMapper can be shared across threads, so every caller uses this one
	 * instance.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(
			DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static ObjectMapper getMapper() {
		return mapper;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * "start ~ end" as dates, or as dates and times when onlyDate is false.
	 */
	public static String formatDuration(long start, long end, boolean onlyDate) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
		// the default time zone, and Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat(onlyDate ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm",
				Locale.US);
		return format.format(new Date(start)) + " ~ " + format.format(new Date(end));
	}

	/**
	 * Asks before opening the dialler with the number.
	 */
	public static void doCallPhone(final Context context, final String tel, int titleResId) {
		// Cancel does nothing. ACTION_DIAL only opens the dialler with the number filled in, so no
		// call permission is needed.
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(tel)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
