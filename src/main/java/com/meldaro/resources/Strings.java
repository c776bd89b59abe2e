/*
 * Gives this package's R string ids fixed names the library can use. Each value is a resource id
 * to pass to getString, not the text itself.
 */
package com.meldaro.resources;

/**
 * The string resource ids the library reads, from the R that aapt generates for this package.
 */
public final class Strings {
	public static final int updateTitle = R.string.update_title;
	public static final int updateMessage = R.string.update_message;
	public static final int updateLabel = R.string.update_label;
	public static final int cancelLabel = R.string.cancel_label;
	public static final int downloadingMessage = R.string.downloading_message;
	public static final int serverUrl = R.string.server_url;
}
