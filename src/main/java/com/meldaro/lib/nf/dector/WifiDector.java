/*
 * Runs as a background service that scans Wi-Fi on a timer and checks the member in with the
 * server from the strongest access points nearby. It checks the member out once the checked-in
 * BSSID drops out of that strong set. onStartCommand reads the server host and the preference key
 * of the member id, then starts a scan task that posts itself again on a Handler. Check-in state
 * lives in checkInBssid.
 */
package com.meldaro.lib.nf.dector;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.meldaro.lib.nf.core.RequestManager;
import com.meldaro.merchant.startup.ParamEncoder;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在服务后台定期扫描wifi，登记离开wifi
 * 
 */
public class WifiDector extends Service {
	WifiManager wifiManager;
	String serverHost, memberKey;
	RequestManager requestManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		handler = new Handler();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		requestManager = RequestManager.getInstance(this);
		
		scanDelay = 3;
	}

	/**
	 * BSSID from the server's last check-in reply. Null means not checked in, and the scan task
	 * then tries to check in.
	 */
	String checkInBssid;
	/**
	 * Seconds until the next scan. Each run resets it to 5 and raises it to 10 while the
	 * checked-in BSSID is still seen.
	 */
	int scanDelay;
	private Handler handler;

	@Override
	public void onDestroy() {
		handler.removeCallbacks(scanTask);
		checkOut(); // 退出时签出
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serverHost = intent.getStringExtra("serverHost");
		memberKey = intent.getStringExtra("memberKey");

		scheduleScan(1);
		// Has the system restart the service with the same intent, so serverHost and memberKey
		// come back after the process is killed.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Returns early without a recorded check-in or a stored member id. checkInBssid is cleared
	 * before the POST is sent, so the next scan tries a new check-in whatever the outcome.
	 */
	final void checkOut() {
		long memberId = getSharedPreferences("MERCHANT_APPS_PREF", Context.MODE_PRIVATE).getLong(
				memberKey, 0);
		if (checkInBssid == null || memberId == 0)
			return;
		String url = new StringBuffer(serverHost)
				.append("/MerchantApps/service/nf/wifiClientCheckOut/")
				.append(ParamEncoder.encode(String.valueOf(System
						.currentTimeMillis()))).toString();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("encBSSID", ParamEncoder.encode(checkInBssid));
		params.put("encMemberId", ParamEncoder.encode(String.valueOf(memberId)));

		checkInBssid = null;

		Request<?> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		requestManager.getRequestQueue().add(request);
	}

	/**
	 * Removes any pending scan first, so at most one stays queued. The interval is in seconds.
	 */
	final void scheduleScan(int interval) {
		handler.removeCallbacks(scanTask);
		handler.postDelayed(scanTask, interval * 1000);
	}

	private Runnable scanTask = new Runnable() {
		public void run() {
			scanDelay = 5; // 5秒后执行下次扫描

			// When Wi-Fi is off, this run only turns it on, and a later run does the scan.
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			} else {
				wifiManager.startScan();
				List<ScanResult> scanResults = wifiManager.getScanResults();
				Collections.sort(scanResults, new Comparator<ScanResult>() {
					@Override
					public int compare(ScanResult o1, ScanResult o2) {
						// Orders by level, highest first, so the strongest signal comes first.
						return Integer.valueOf(o2.level).compareTo(o1.level);
					}
				});
				int strongestLevel = 0, size = scanResults.size();
				boolean inBssid = false;

				JSONArray scans = new JSONArray();
				for (int i = 0; i < size; i++) {
					ScanResult scanResult = scanResults.get(i);
					if (i == 0)
						strongestLevel = scanResult.level;

					// Keeps only access points within 10 of the strongest level. For example, with
					// levels -50, -55 and -62, the first two stay, since -50 minus -62 is 12.
					if (strongestLevel - scanResult.level < 10) {
						if (checkInBssid != null
								&& checkInBssid.equals(scanResult.BSSID))
							inBssid = true;
						try {
							JSONObject scanObj = new JSONObject();
							scanObj.put("ssid", scanResult.SSID);
							scanObj.put("bssid", scanResult.BSSID);
							scanObj.put("level", scanResult.level);
							scans.put(scanObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (checkInBssid != null) { // 已经登记过签入
					if (!inBssid) { // 工作wifi中没有签入的wifi，签出
						checkOut();
					} else {
						scanDelay = 10; // 10秒后执行下次扫描
					}
				} else { // 当前未登记签入wifi，尝试登记
					long memberId = getSharedPreferences("MERCHANT_APPS_PREF", Context.MODE_PRIVATE).getLong(
							memberKey, 0);
					if (scans.length() != 0 && memberId != 0) {
						String url = new StringBuffer(serverHost)
								.append("/MerchantApps/service/nf/wifiClientCheckIn/")
								.append(ParamEncoder.encode(String.valueOf(System
										.currentTimeMillis()))).toString();

						JSONObject params = new JSONObject();
						try {
							params.put("scanResults", scans);
							params.put("encMemberId",
									ParamEncoder.encode(String.valueOf(memberId)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Request<?> r = new JsonObjectRequest(url, params,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject object) {
										// Clears the state first, so a reply without checkInBSSID
										// leaves the member unchecked-in and later scans try
										// again.
										checkInBssid = null;
										try {
											checkInBssid = (String) object.get("checkInBSSID");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										
									}
								});
						requestManager.getRequestQueue().add(r);
					}
				}
			}

			// Each run schedules the next one, until onDestroy removes the callback.
			scheduleScan(scanDelay);
		}
	};
}
