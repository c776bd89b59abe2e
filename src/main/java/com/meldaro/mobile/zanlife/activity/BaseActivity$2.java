package com.meldaro.mobile.zanlife.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * Adjusts the shared content per target platform just before it is sent.
 */
final class BaseActivity$2 implements ShareContentCustomizeCallback {
	final BaseActivity activity;

	BaseActivity$2(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShare(Platform platform, ShareParams paramsToShare) {
		// on platform 2 the text is sent as the title instead
		if (platform.getId() == 2) {
			paramsToShare.setTitle(paramsToShare.getText());
			// Clearing the text keeps the same words from appearing twice.
			paramsToShare.setText("");
		}
	}
}
