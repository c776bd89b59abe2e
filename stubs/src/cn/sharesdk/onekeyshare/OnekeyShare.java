// Stand-in for the sharing SDK's one-step share dialog: shares through the system share
// sheet (an ACTION_SEND chooser), its one platform.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

/** Collects what to share; show() opens the system share sheet. */
public class OnekeyShare {
	/** Id of the stand-in's only platform, the system share sheet. */
	public static final int SYSTEM_SHARE_PLATFORM_ID = 1;

	private boolean ssoDisabled;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String imagePath;
	private String url;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Runs the customize callback for the system share platform, then starts a chooser for
	 * ACTION_SEND text/plain with EXTRA_SUBJECT = title and EXTRA_TEXT = text [+ " " + url].
	 */
	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		if (callback != null) {
			// The callback runs once, for the system share sheet only; the real dialog first lets
			// the user pick among its platforms.
			callback.onShare(new Platform(SYSTEM_SHARE_PLATFORM_ID), params);
		}
		String body = params.getText() == null ? "" : params.getText();
		if (url != null) {
			body = body + " " + url;
		}
		// imagePath, the notification and the SSO flag are stored but never used here.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body);
		send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
