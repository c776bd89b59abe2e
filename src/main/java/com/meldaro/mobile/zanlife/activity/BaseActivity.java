/*
 * Shared base for the app's screens: it keeps at most one progress dialog and one alert dialog per
 * activity, replacing the old one before showing a new one and dismissing both in onStop, and
 * builds its toast and message helpers on them. Volley failures go through errorListener, which
 * hides the progress dialog and shows a network error toast. shareText opens a OnekeyShare panel
 * whose image is a copy of the bundled share.jpg asset, made once and remembered in a static
 * field.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldaro.mobile.zanlife.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BaseActivity extends Activity {
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;

	/**
	 * Static, so a copy made by one activity is reused by every later BaseActivity; null means not
	 * made yet or the last attempt failed.
	 */
	private static String sharedImagePath;

	/**
	 * Built at field initialisation with this activity, so subclasses can pass it straight to
	 * requests as their Volley error callback.
	 */
	protected Response.ErrorListener errorListener = new NetworkErrorListener(this);

	public void backBtnClick(View v) {
		onBackPressed();
	}

	protected final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any earlier progress dialog is dismissed first, so repeated calls leave one on screen;
	 * nothing is shown once the activity is finishing.
	 */
	protected final void showProgress(int strId) {
		dismissProgress();

		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, "",
					getResources().getText(strId), true, true);
		}
	}

	protected final void showToast(int msgId) {
		Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
		toast.show();
	}

	protected final void showMessage(int msgId, OnClickListener okListener) {
		showAlertDialog(getResources().getString(msgId),
				getResources().getString(R.string.ok), okListener, null, null);
	}

	protected final void showMessageText(String msgText, OnClickListener okListener) {
		showAlertDialog(msgText, getResources().getString(R.string.ok), okListener,
				null, null);
	}

	/**
	 * The no text goes on the positive button with no listener and the yes text on the negative
	 * button carrying yesListener, so only the yes choice runs code.
	 */
	protected final void showRedeemPrompt(OnClickListener yesListener) {
		showAlertDialog(getResources().getString(R.string.after_redeem_msg),
				getResources().getString(R.string.no), null, getResources()
						.getString(R.string.yes), yesListener);
	}

	protected final void showConfirm(String msg, OnClickListener yesListener,
			OnClickListener noListener) {
		showAlertDialog(msg, getResources().getString(R.string.check_it_now),
				yesListener, getResources().getString(R.string.check_it_later),
				noListener);
	}

	protected final void showNotice(int msgId) {
		showAlertDialog(getResources().getString(msgId),
				getResources().getString(R.string.ok), null, null, null);
	}

	/**
	 * A null or empty button text leaves that button out, so passing null for both no arguments
	 * gives a single-button dialog; the title is always msg_title and back can cancel it.
	 */
	private void showAlertDialog(String msg, String yesText,
			OnClickListener yesListener, String noText,
			OnClickListener noListener) {

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_title);
			builder.setMessage(msg);
			builder.setCancelable(true);
			if (!TextUtils.isEmpty(yesText)) {
				builder.setPositiveButton(yesText, yesListener);
			}
			if (!TextUtils.isEmpty(noText)) {
				builder.setNegativeButton(noText, noListener);
			}
			alertDialog = builder.show();
		}
	}

	/**
	 * Returns an absolute path to share.jpg, on the external storage root when it is mounted and
	 * present, otherwise in the app's files directory. The file is filled only when missing, by
	 * decoding the bundled asset and writing it back as JPEG at quality 100. Any failure returns
	 * null, which shareText passes on as the image path.
	 */
	private String getShareImagePath() {
		if (sharedImagePath != null) {
			return sharedImagePath;
		}

		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				sharedImagePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/share.jpg";
			} else {
				sharedImagePath = getApplication().getFilesDir()
						.getAbsolutePath() + "/share.jpg";
			}

			File file = new File(sharedImagePath);
			// An existing file is reused as it is, so the asset is decoded at most once per path.
			if (!file.exists()) {
				file.createNewFile();

				// asset names are relative to the assets folder
				String assetName = "share.jpg";
				InputStream assetStream = getAssets().open(assetName);
				Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
				assetStream.close();

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// A half-written copy is removed, so the next share copies the asset again.
			if (sharedImagePath != null) {
				new File(sharedImagePath).delete();
			}
			sharedImagePath = null;
		}

		return sharedImagePath;
	}

	protected final void shareText(String text) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// text是分享文本
		oks.setText(text);
		// imagePath是图片的本地路径
		oks.setImagePath(getShareImagePath());
		oks.setUrl("http://apps.example/appsmgr/download/116");

		oks.setShareContentCustomizeCallback(new ShareContentCustomizer(this));

		oks.show(this);
	}

	@Override
	protected void onStop() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		dismissProgress();
		super.onStop();
	}

	/**
	 * Static with an explicit activity field; the status code is logged only when the server
	 * actually sent a response.
	 */
	static final class NetworkErrorListener implements Response.ErrorListener {
		final BaseActivity activity;

		NetworkErrorListener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onErrorResponse(VolleyError volleyError) {
			activity.dismissProgress();

			activity.showToast(R.string.network_connection_error);

			if (volleyError.networkResponse != null) {
				Log.w("BaseActivity", "Error Response code: "
						+ volleyError.networkResponse.statusCode);
			}
		}
	}

	/**
	 * Called as the share goes out to each platform and may rewrite the parameters for that
	 * platform alone.
	 */
	static final class ShareContentCustomizer implements ShareContentCustomizeCallback {
		final BaseActivity activity;

		ShareContentCustomizer(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onShare(Platform platform, ShareParams paramsToShare) {
			// on platform 2 the text is sent as the title instead
			if (platform.getId() == 2) {
				paramsToShare.setTitle(paramsToShare.getText());
				paramsToShare.setText("");
			}
		}
	}
}
