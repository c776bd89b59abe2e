/*
 * Runs UpdateChecker.checkForUpdate from a plain Activity against the recording ApiServer, then
 * inspects the dialogs, preferences, files and intents it leaves behind. Each test first changes
 * the installed package's shadowed PackageInfo, setting its version name, signatures or version
 * code, and that choice decides between a compulsory update dialog, an optional one or none.
 * Downloads go to update.apk in the activity's files directory and are kept only in the test where
 * the archive's signatures match the installed ones.
 */
package com.meldaro.merchant.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;

import apiserver.ApiServer;

import com.meldaro.AppTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateCheckerTest extends AppTest {
	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void createActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = app.getSharedPreferences("MERCHANT_APPS_PREF", Context.MODE_PRIVATE);
	}

	private PackageInfo installed() {
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
	}

	private static long firstOpenRecords() {
		DeviceInfo.load();
		// DeviceInfo.load() runs before getIdentifier so that the path suffix uses this device's
		// identifier.
		String path = " path=com.meldaro.mobile.zanlife/1/" + DeviceInfo.getIdentifier();
		return ApiServer.records().stream().filter(r -> r.startsWith("firstOpen deviceId=") && r.endsWith(path)).count();
	}

	@Test
	public void reportsTheFirstOpenOnceAndAsksForACompulsoryUpdateFrom100To110() throws Exception {
		long before = firstOpenRecords();
		new UpdateChecker(activity).checkForUpdate();
		// Both the dialog and the cleared firstOpen flag are awaited before the first-open records
		// are counted.
		assertTrue(waitFor(() -> dialog() != null && !prefs.getBoolean("firstOpen", true)));

		assertEquals(before + 1, firstOpenRecords());
		// A compulsory update cannot be cancelled and hides the negative button; the app id
		// returned by the check is stored as 7.
		assertFalse(shadowOf(dialog()).isCancelable());
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(7, prefs.getInt("appVersionAppId", 0));

		AlertDialog first = dialog();
		// A second check shows a new dialog, but with firstOpen now false it sends no second
		// first-open record.
		new UpdateChecker(activity).checkForUpdate();
		assertTrue(waitFor(() -> dialog() != first));
		assertEquals(before + 1, firstOpenRecords());
	}

	@Test
	public void optionalUpdateDownloadsTheApkAndDeletesItWhenNotSignedLikeTheApp() throws Exception {
		// With the installed version name at 1.1.0, the same server answer becomes an optional
		// update: the dialog is cancellable and the negative button is visible.
		installed().versionName = "1.1.0";
		new UpdateChecker(activity).checkForUpdate();
		assertTrue(waitFor(() -> dialog() != null));
		assertTrue(shadowOf(dialog()).isCancelable());
		assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> dialog() instanceof ProgressDialog));
		ProgressDialog progress = (ProgressDialog) dialog();
		// The progress dialog closes at its max after the download. No archive info is registered
		// for update.apk here, and the file is deleted with no installer started.
		assertTrue(waitFor(() -> !progress.isShowing()));
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(new File(activity.getFilesDir(), "update.apk").exists());
		assertNull(nextStarted(activity));
	}

	@Test
	public void compulsoryUpdateKeepsAnApkSignedLikeTheAppAndOpensTheInstaller() throws Exception {
		File apk = new File(activity.getFilesDir(), "update.apk");
		// Installed and archive signatures are equal, so the download is kept and handed to
		// ACTION_VIEW as a package archive.
		installed().signatures = new Signature[] {new Signature("0a0b0c")};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {new Signature("0a0b0c")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		new UpdateChecker(activity).checkForUpdate();
		assertTrue(waitFor(() -> dialog() != null));

		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> dialog() instanceof ProgressDialog));
		ProgressDialog progress = (ProgressDialog) dialog();
		assertTrue(waitFor(() -> !progress.isShowing()));
		assertTrue(apk.exists());
		Intent install = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noDialogWhenTheServersBuildIsNotHigher() throws Exception {
		// With the installed version code at 2, the server's build is not higher, so only
		// appVersionAppId is stored and no dialog appears.
		installed().setLongVersionCode(2);
		new UpdateChecker(activity).checkForUpdate();
		assertTrue(waitFor(() -> prefs.getInt("appVersionAppId", 0) == 7));
		assertNull(dialog());
	}
}
