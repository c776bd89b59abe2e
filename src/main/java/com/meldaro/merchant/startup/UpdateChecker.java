/*
 * Checks the server for a newer build of the installed app and offers to install it.
 * checkForUpdate creates a Handler and starts AsyncTasks, so it must run on a thread with a
 * Looper. A first-open report repeats on each call until the server answers 200, and a version
 * check fetches JSON whose body onPostExecute passes to the handler. The handler compares the
 * server's build number with the installed versionCode and shows an update dialog. On confirmation
 * it either opens a link or downloads an APK, checks that its signing matches the installed app
 * and starts the system installer, and it also reports to resultHandler when that is set.
 */
package com.meldaro.merchant.startup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meldaro.resources.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.codehaus.jackson.map.type.MapType;

/**
 * A service that checks for the latest version by calling a service. This
 * starts a thread and returns immediately.
 */
public final class UpdateChecker {

	/**
	 * Opened on "MERCHANT_APPS_PREF" and holds the firstOpen flag and the saved appVersionAppId.
	 */
	SharedPreferences prefs;

	private String packageName;

	/**
	 * Each task field holds its task while it runs and is set back to null in that task's
	 * onPostExecute.
	 */
	AsyncTask<String, Void, Integer> firstOpenTask;

	AsyncTask<String, Void, String> versionTask;

	Context context;

	/**
	 * Every URL from buildUrl starts with the server URL followed by this path.
	 */
	private final String basePath = "/appsmgr/vendor";

	/**
	 * When set, it receives a message with what = 1 after each version response that parses
	 * successfully.
	 */
	Handler resultHandler;

	public UpdateChecker(Context context) {
		this.context = context;
		packageName = context.getPackageName();
		prefs = context.getSharedPreferences("MERCHANT_APPS_PREF", Context.MODE_PRIVATE);
	}

	/**
	 * Path order is method, package name, each entry of params, then the device identifier, and
	 * queryParams, when given, follow '?' URL-encoded as UTF-8. Example: ("firstOpen", {"1"}, a
	 * deviceId pair) gives
	 * <serverUrl>/appsmgr/vendor/firstOpen/<package>/1/<identifier>?deviceId=<encoded id>. Path
	 * segments are not encoded.
	 */
	private String buildUrl(String method, String[] params,
			List<NameValuePair> queryParams) {
		StringBuffer url = new StringBuffer();

		url.append(context.getString(Strings.serverUrl)).append(basePath);
		url.append("/");
		url.append(method);
		url.append("/");
		url.append(packageName);

		if (params != null) {
			for (String param : params) {
				url.append("/");
				url.append(param);
			}

		}

		url.append("/");
		DeviceInfo.load();
		url.append(DeviceInfo.getIdentifier());

		if (queryParams != null) {
			url.append("?");
			url.append(URLEncodedUtils.format(queryParams, "utf-8"));
		}

		return url.toString();

	}

	/**
	 * Accepts the archive only when its package name equals this app's and its non-empty signature
	 * array equals the installed app's element by element. A file the package manager cannot parse
	 * returns false, and NameNotFoundException for the installed package also yields false.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts both requests and returns at once; all later work happens in the AsyncTask callbacks
	 * and in the handler, on the thread that called this method.
	 */
	public final void checkForUpdate() {

		@SuppressWarnings("unchecked")
		final Handler handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				Bundle msgData = msg.getData();
				// The body arrives under the key "json", where versionTask's onPostExecute puts
				// it.
				String json = msgData.getString("json");
				PackageManager packageManager = context.getPackageManager();
				try {
					MapType type = JsonMapper.getMapper().getTypeFactory()
							.constructMapType(Map.class, String.class, Object.class);
					Map<String, Object> map = JsonMapper.getMapper().readValue(json, type);
					int updateVersion = 0;
					// androidBuild and appId must be JSON integers. If either is missing it fails
					// to unbox, and the exception is caught at the end, so no dialog appears and
					// resultHandler gets no message.
					updateVersion = (Integer) map.get("androidBuild");
					String updateUrl = (String) map.get("androidUrl");
					String marketUrl = (String) map.get("androidMarket");
					int appId = (Integer) map.get("appId");
					// A non-empty androidMarket link takes the place of androidUrl, so the in-app
					// download runs only if that link itself ends with .apk.
					if (marketUrl != null && marketUrl.length() > 0) {
						updateUrl = marketUrl;
					}
					final String fupdateUrl = updateUrl;
					// appId is saved before any version comparison, so it is stored even when no
					// update is offered.
					prefs.edit().putInt("appVersionAppId", appId).commit();
					PackageInfo packageInfo = packageManager.getPackageInfo(
							context.getPackageName(), 0);
					// this is a compulsory update
					boolean updateRequired = false;
					// Nothing is offered unless the server's build number is greater than the
					// installed versionCode; an equal number counts as up to date.
					if (updateVersion > packageInfo.versionCode) {
						if (map.get("androidVersion") != null) {
							// Dotted versions are compared part by part from the left, but the
							// last part of androidVersion is never compared. Example: "2.1.5"
							// against installed "2.0.9" compares 2 with 2 and then 1 with 0, so
							// the update is compulsory. "2.0.5" against "2.0.1" compares only 2
							// and 0, finds them equal, and the update stays optional. A part that
							// is not a number throws, and the outer catch then shows nothing.
							String[] requiredNewVersion = ((String) map.get("androidVersion")).split("\\.");
							String[] currentAppVersion = packageInfo.versionName.split("\\.");
							for (int i = 0; i < requiredNewVersion.length - 1 && i < currentAppVersion.length; i++) {
								int required = Integer.valueOf(requiredNewVersion[i]).intValue();
								int current = Integer.valueOf(currentAppVersion[i]).intValue();
								if (required > current) {
									updateRequired = true;
									break;
								} else if (required < current) {
									break;
								}
							}
							// A compulsory update shows a dialog that cannot be dismissed and has
							// only the update button.
							if (updateRequired) {
								AlertDialog.Builder updateDialog = new AlertDialog.Builder(
										context);
								updateDialog.setTitle(Strings.updateTitle)
										.setMessage(Strings.updateMessage)
										.setCancelable(false)
										.setPositiveButton(Strings.updateLabel,
												new DialogInterface.OnClickListener() {
													public final void onClick(DialogInterface dialog, int whichButton) {
														if (fupdateUrl != null && fupdateUrl.endsWith(".apk")) {// this is a new version of application
															// Only a link ending in .apk is downloaded inside
															// the app; any other link goes to ACTION_VIEW in the
															// else branch.
															final ProgressDialog loadingDialog = new ProgressDialog(context);
															loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
															loadingDialog.setMessage(context.getText(Strings.downloadingMessage));
															loadingDialog.setCancelable(false);
															loadingDialog.show();
															// The download runs off the UI thread, and the
															// progress dialog counts the bytes received.
															Thread thread = new Thread() {
																public void run() {
																	File file = null;
																	InputStream is;
																	try {
																		HttpURLConnection ucon = (HttpURLConnection) new URL(fupdateUrl).openConnection();
																		ucon.setConnectTimeout(5000);
																		// getContentLength() returns -1 when the server
																		// sends no length, and the bar's maximum is then not
																		// the real size.
																		loadingDialog.setMax(ucon.getContentLength());
																		is = ucon.getInputStream();
																		// This is the path where openFileOutput below writes
																		// "update.apk", so file refers to the same bytes for
																		// the signature check and for the installer.
																		file = new File(context.getFilesDir().getPath() + File.separator + "update.apk");
																		// Opened without MODE_APPEND, so any earlier
																		// update.apk is replaced.
																		FileOutputStream fos = context.openFileOutput("update.apk", Context.MODE_WORLD_READABLE);
																		BufferedInputStream bis = new BufferedInputStream(is);
																		byte[] buffer = new byte[1024];
																		int count = 0;
																		int total = 0;
																		while ((count = bis.read(buffer)) != -1) {
																			fos.write(buffer, 0, count);
																			total += count;
																			loadingDialog.setProgress(total);
																		}
																		fos.close();
																		bis.close();
																		is.close();
																		// The streams are closed before this check so the
																		// archive on disk is complete. A package name or
																		// signature mismatch deletes the file and stops
																		// without any message.
																		if (!hasMatchingSignature(file)) {
																			file.delete();
																			loadingDialog.dismiss();
																			return;
																		}
																		// wait three seconds before starting the installer
																		sleep(3000);
																		Intent intent = new Intent();
																		intent.setAction(Intent.ACTION_VIEW);
																		if (file == null) {
																			intent.setData(Uri.parse(fupdateUrl));
																		} else {
																			// The package-archive MIME type makes ACTION_VIEW
																			// open the system installer for the saved file.
																			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
																		}
																		context.startActivity(intent);
																		loadingDialog.dismiss();
																	} catch (Exception e) {
																		// Any failure while connecting, writing, checking or
																		// starting the installer only closes the progress
																		// dialog.
																		loadingDialog.dismiss();
																		e.printStackTrace();
																	}
																}
															};
															thread.start();
														} else {
															// A link without the .apk suffix is handed to
															// whichever app handles ACTION_VIEW for it.
															context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fupdateUrl)));
														}
													}
												}).show();
							} else {
								// An optional update gets the same dialog as a compulsory one,
								// except that it can be dismissed and has a cancel button that
								// only closes it.
								AlertDialog.Builder updateDialog = new AlertDialog.Builder(
										context);
								updateDialog
										.setTitle(Strings.updateTitle)
										.setMessage(Strings.updateMessage)
										.setCancelable(true)
										.setNegativeButton(Strings.cancelLabel,
												null)
										.setPositiveButton(
												Strings.updateLabel,
												new DialogInterface.OnClickListener() {
													public final void onClick(
															DialogInterface dialog,
															int whichButton) {
														// The confirm action does the same steps as the
														// compulsory case: download an .apk with progress,
														// check its signature and launch the installer, or
														// else open the link.
														if (fupdateUrl != null && fupdateUrl.endsWith(".apk")) {// this is a new version of application
															final ProgressDialog loadingDialog = new ProgressDialog(context);
															loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
															loadingDialog.setMessage(context.getText(Strings.downloadingMessage));
															loadingDialog.setCancelable(false);
															loadingDialog.show();
															Thread thread = new Thread() {
																public void run() {
																	File file = null;
																	InputStream is;
																	try {
																		HttpURLConnection ucon = (HttpURLConnection) new URL(fupdateUrl).openConnection();
																		ucon.setConnectTimeout(5000);
																		loadingDialog.setMax(ucon.getContentLength());
																		is = ucon.getInputStream();
																		file = new File(context.getFilesDir().getPath() + File.separator + "update.apk");
																		FileOutputStream fos = context.openFileOutput("update.apk", Context.MODE_WORLD_READABLE);
																		BufferedInputStream bis = new BufferedInputStream(is);
																		byte[] buffer = new byte[1024];
																		int count = 0;
																		int total = 0;
																		while ((count = bis.read(buffer)) != -1) {
																			fos.write(buffer, 0, count);
																			total += count;
																			loadingDialog.setProgress(total);
																		}
																		fos.close();
																		bis.close();
																		is.close();
																		// As in the compulsory path, a failed signature
																		// check deletes update.apk and shows nothing more.
																		if (!hasMatchingSignature(file)) {
																			file.delete();
																			loadingDialog.dismiss();
																			return;
																		}
																		// wait three seconds before starting the installer
																		sleep(3000);
																		Intent intent = new Intent();
																		intent.setAction(Intent.ACTION_VIEW);
																		if (file == null) {
																			intent.setData(Uri.parse(fupdateUrl));
																		} else {
																			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
																		}
																		context.startActivity(intent);
																		loadingDialog.dismiss();
																	} catch (Exception e) {
																		loadingDialog.dismiss();
																		e.printStackTrace();
																	}
																}
															};
															thread.start();
														} else {
															context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fupdateUrl)));
														}
													}
												}).show();
							}
						}

						else {
							// Used when the response has no androidVersion: any newer build is
							// offered as an optional update, in the same cancelable dialog.
							AlertDialog.Builder updateDialog = new AlertDialog.Builder(
									context);
							updateDialog
									.setTitle(Strings.updateTitle)
									.setMessage(Strings.updateMessage)
									.setCancelable(true)
									.setNegativeButton(Strings.cancelLabel,
											null)
									.setPositiveButton(
											Strings.updateLabel,
											new DialogInterface.OnClickListener() {
												public final void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The confirm handler does the same as the two
													// above, including the signature check before
													// installing.
													if (fupdateUrl != null && fupdateUrl.endsWith(".apk")) {// this is a new version of application
														final ProgressDialog loadingDialog = new ProgressDialog(context);
														loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
														loadingDialog.setMessage(context.getText(Strings.downloadingMessage));
														loadingDialog.setCancelable(false);
														loadingDialog.show();
														Thread thread = new Thread() {
															public void run() {
																File file = null;
																InputStream is;
																try {
																	HttpURLConnection ucon = (HttpURLConnection) new URL(fupdateUrl).openConnection();
																	ucon.setConnectTimeout(5000);
																	loadingDialog.setMax(ucon.getContentLength());
																	is = ucon.getInputStream();
																	file = new File(context.getFilesDir().getPath() + File.separator + "update.apk");
																	FileOutputStream fos = context.openFileOutput("update.apk", Context.MODE_WORLD_READABLE);
																	BufferedInputStream bis = new BufferedInputStream(is);
																	byte[] buffer = new byte[1024];
																	int count = 0;
																	int total = 0;
																	while ((count = bis.read(buffer)) != -1) {
																		fos.write(buffer, 0, count);
																		total += count;
																		loadingDialog.setProgress(total);
																	}
																	fos.close();
																	bis.close();
																	is.close();
																	// hasMatchingSignature runs only after the whole
																	// file has been written and closed.
																	if (!hasMatchingSignature(file)) {
																		file.delete();
																		loadingDialog.dismiss();
																		return;
																	}
																	// wait three seconds before starting the installer
																	sleep(3000);
																	Intent intent = new Intent();
																	intent.setAction(Intent.ACTION_VIEW);
																	if (file == null) {
																		intent.setData(Uri.parse(fupdateUrl));
																	} else {
																		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
																	}
																	context.startActivity(intent);
																	loadingDialog.dismiss();
																} catch (Exception e) {
																	loadingDialog.dismiss();
																	e.printStackTrace();
																}
															}
														};
														thread.start();
													} else {
														context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fupdateUrl)));
													}
												}
											}).show();
						}

					}
					// Sent once the dialog is shown, not after the user responds. The appId goes
					// under the key "json" as an int, with what = 1.
					if (resultHandler != null) {
						Message informEvent = resultHandler.obtainMessage();
						Bundle bd = new Bundle();
						bd.putInt("json", (Integer) map.get("appId"));
						informEvent.what = 1;
						informEvent.setData(bd);
						resultHandler.sendMessage(informEvent);
					}

				} catch (Exception e) {
				}

			}
		};

		// first of all, inform the first time we open the app
		boolean firstOpen = prefs.getBoolean("firstOpen", true);
		// firstOpen defaults to true, so the report goes out on every call until one request gets
		// a 200.
		if (firstOpen) {
			// we have to fetch the device id
			List<NameValuePair> fcgiVars = new ArrayList<NameValuePair>(1);
			fcgiVars.add(new BasicNameValuePair("deviceId", AppIdHelper.getDeviceId(context)));
			// The resulting URL has "1" as an extra path segment and carries the deviceId from
			// AppIdHelper as its query.
			String firstOpenUrl = buildUrl("firstOpen",
					new String[] { "1" }, fcgiVars);

			firstOpenTask = new AsyncTask<String, Void, Integer>() {
				/**
				 * Reports the first launch of the app.
				 * 
				 * @param urls
				 *            the first url is requested
				 * @return the HTTP status code, or 0 on failure
				 */
				protected Integer doInBackground(String... urls) {
					// 0 stands for no response and is what is returned when execute throws.
					int httpStatus = 0;
					HttpGet req = new HttpGet(urls[0]);
					try {
						// A plain default client, without the timeouts HttpTask sets.
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(req);
						httpStatus = response.getStatusLine().getStatusCode();
					} catch (final ClientProtocolException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}

					return httpStatus;
				}

				protected void onPostExecute(Integer result) {
					firstOpenTask = null;
					// Only a 200 clears the flag; 0 or any other status leaves it true, so the
					// next checkForUpdate sends the report again.
					if (result == 200) {
						prefs.edit().putBoolean("firstOpen", false).commit();
					}
				}
			};
			firstOpenTask.execute(new String[] { firstOpenUrl });
		}

		// The version check runs on every call, whether or not the first-open report is sent.
		String updateUrl = buildUrl("checkVersion", null, null);

		versionTask = new AsyncTask<String, Void, String>() {
			/**
			 * Fetches the version update information.
			 * 
			 * @param urls
			 *            the first url returns the version update information
			 * @return the JSON response, or an empty string on failure
			 */
			protected String doInBackground(String... urls) {
				String json = "";
				int statusCode = 0;
				HttpGet req = new HttpGet(urls[0]);
				try {
					HttpClient client = new DefaultHttpClient();
					// As in HttpTask.executeRequest, gzip is requested here and is undone below
					// when Content-Encoding says gzip.
					req.addHeader("Accept-Encoding", "gzip");
					req.addHeader("Accept", "application/json");
					HttpResponse response = client.execute(req);
					statusCode = response.getStatusLine().getStatusCode();
					switch (statusCode) {
					// Only a 200 body is read; any other status leaves the switch and returns the
					// empty string.
					case 200:
						HttpEntity entity = response.getEntity();
						InputStream in = entity.getContent();
						if (in == null) {
							return json;
						}

						Header contentEncoding = response
								.getFirstHeader("Content-Encoding");
						if (contentEncoding != null
								&& contentEncoding.getValue()
										.equalsIgnoreCase("gzip")) {
							in = new GZIPInputStream(in);
						}

						try {
							byte[] buffer = new byte[1024];
							ByteArrayBuffer baf = new ByteArrayBuffer(8192);

							// Reads in 1 KB chunks until end of stream and decodes the whole body
							// as UTF-8 at once.
							for (;;) {
								int n = in.read(buffer);
								if (n == -1) {
									break;
								}
								baf.append(buffer, 0, n);
							}

							json = new String(baf.toByteArray(), "UTF-8");
							baf.clear();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The stream is closed whether or not reading succeeded.
							try {
								in.close();
							} catch (Exception e) {
								// just ignore
							}
						}

					}

				} catch (Exception e) {
					// this can mean the network is unavailable
					e.printStackTrace();
				}

				return json;
			}

			protected void onPostExecute(String result) {
				versionTask = null;
				// Empty results, from a failure or a non-200 status, are dropped, so the handler
				// only runs when there is a body to parse.
				if (result != null && result.length() > 0) {
					Message informEvent = handler.obtainMessage();
					Bundle bd = new Bundle();
					bd.putString("json", result);
					informEvent.setData(bd);
					handler.sendMessage(informEvent);
				}
			}
		};

		// This URL has no extra path parts and no query:
		// <serverUrl>/appsmgr/vendor/checkVersion/<package>/<identifier>.
		versionTask.execute(new String[] { updateUrl });

	}

}
