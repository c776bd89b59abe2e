/*
 * Handles push broadcasts by their action. Notification receipts and opens carry a JSON extras
 * string whose msgType and id fields decide whether a near-field, geofence or web-push message
 * request is sent. Every request reports to one shared JPushResultListener, which reads the static
 * context field, so that field is assigned here before each send(). On a matching receipt the
 * posted notification is also cancelled; on an open without a usable id the app's launch activity
 * is started. Registration, custom-message and rich-push actions only compose a text description.
 */
package com.meldaro.mobile.zanlife.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.meldaro.mobile.zanlife.request.GeofenceMessageRequest;
import com.meldaro.mobile.zanlife.request.NearfieldMessageRequest;
import com.meldaro.mobile.zanlife.request.WebPushMessageRequest;

import org.json.JSONObject;

import java.util.Set;

public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Shared with JPushResultListener, which starts its activity from whichever context was stored
	 * last; assigned just before each request is sent.
	 */
	static Context context;
	/**
	 * One listener per receiver instance receives the responses of every request this receiver
	 * sends.
	 */
	Response.Listener<String> resultListener = new JPushResultListener(this);

	/**
	 * Formats all extras of the bundle as "key, value" lines.
	 * 
	 * @param bundle
	 *            the data provided by the intent
	 * @return formatted text containing all "extras"
	 */
	private static String bundleToString(Bundle bundle) {
		StringBuilder builder = new StringBuilder();

		final Set<String> keys = bundle.keySet();

		for (String key : keys) {
			// The notification id is stored as an int and the connection change as a boolean, so
			// both are read with typed getters; every other key is read as a String, which yields
			// null for values of any other type.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				builder.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				builder.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else {
				builder.append("\nkey:" + key + ", value:"
						+ bundle.getString(key));
			}
		}

		return builder.toString();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String logMsg = "";
		Bundle bundle = intent.getExtras();
		logMsg = "onReceive - " + intent.getAction() + ", extras: "
				+ bundleToString(bundle);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			logMsg = "接收Registration Id : "
					+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			logMsg = "接收UnRegistration Id : "
					+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			logMsg = "接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			logMsg = "接收到推送下来的通知的ID: " + notifactionId;
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (extras != null) {
				try {
					JSONObject json = new JSONObject(extras);
					// optString and optInt return an empty string and 0 for absent keys, so a
					// missing id counts as not positive and fails the check below.
					String msgType = json.optString("msgType");
					int msgId = json.optInt("msgId");
					int nfId = json.optInt("nfId");
					int gfId = json.optInt("gfId");
					JPushReceiver.context = context;
					logMsg = "type:" + msgType + ",nfId:" + nfId + ",gfId:"
							+ gfId + ",msgId:" + msgId;

					// 请求
					if ((nfId > 0 || gfId > 0)
							&& (msgType.equals("B") || msgType.equals("C") || msgType
									.equals("D"))) {

						// nfId wins when both ids are positive; for example nfId 5 and gfId 9 send
						// only the near-field request for 5.
						if (nfId > 0) {
							NearfieldMessageRequest request = new NearfieldMessageRequest(
									context, nfId, resultListener);
							request.send();
						} else if (gfId > 0) {
							GeofenceMessageRequest request = new GeofenceMessageRequest(
									context, gfId, resultListener);
							request.send();
						}

						// 消除NF消息
						NotificationManager mgr = (NotificationManager) JPushReceiver.context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						mgr.cancel(notifactionId);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (extras != null) {
				try {
					JSONObject json = new JSONObject(extras);

					String msgType = json.optString("msgType");

					int msgId = json.optInt("msgId");
					JPushReceiver.context = context;

					// Only types B, C and D with a positive msgId fetch web-push content; anything
					// else, such as type A or msgId 0, falls back to starting the app's launch
					// activity.
					if (msgId > 0
							&& (msgType.equals("B") || msgType.equals("C") || msgType
									.equals("D"))) {
						WebPushMessageRequest request = new WebPushMessageRequest(
								context, msgId, resultListener);
						request.send();
					} else {
						Intent i = context.getPackageManager()
								.getLaunchIntentForPackage(
										context.getApplicationContext()
												.getPackageName());
						context.startActivity(i);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			logMsg = "用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA);

		} else {
			logMsg = "Unhandled intent - " + intent.getAction();
		}

	}

}
