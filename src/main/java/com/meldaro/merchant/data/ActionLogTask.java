/*
 * Sends one action-log record to the server as a URL-encoded UTF-8 form POST, using the service
 * URL and request execution inherited from HttpTask, and ignores the response body. Calling
 * start() runs it on a new thread, so the caller is never told whether the record arrived.
 */
package com.meldaro.merchant.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public final class ActionLogTask extends HttpTask {

	/**
	 * Each of these fields is sent as its decimal string, so with the values shown the form
	 * carries actionTypeId=1 and zeros for memberId and for key1 to key3.
	 */
	private int actionTypeId = 1;
	private long memberId = 0;
	private int key1 = 0;
	private int key2 = 0;
	private int key3 = 0;

	public ActionLogTask(Context context) {
		super(context);
	}

	@Override
	public final void run() {
		String url = buildServiceUrl("actionLog");
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);

		params.add(new BasicNameValuePair("deviceType", "1"));
		params.add(new BasicNameValuePair("actionTypeId", String
				.valueOf(actionTypeId)));
		params.add(new BasicNameValuePair("memberId", String.valueOf(memberId)));
		params.add(new BasicNameValuePair("key1", String.valueOf(key1)));
		params.add(new BasicNameValuePair("key2", String.valueOf(key2)));
		params.add(new BasicNameValuePair("key3", String.valueOf(key3)));

		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			executeRequest(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
