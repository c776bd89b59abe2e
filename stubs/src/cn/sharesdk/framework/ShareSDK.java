// Stand-in for the sharing SDK's entry point: the stand-in needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

/** Sharing set-up. */
public final class ShareSDK {
	private ShareSDK() {
	}

	/** Nothing to set up: sharing goes through the system share sheet. */
	public static void initSDK(Context context) {
	}
}
