/*
 * Matches visible Wi-Fi access points against known store beacons and reports store check-ins and
 * check-outs to a server. onReceive sends a state-change broadcast and starts the scan service. It
 * then skips bursts of calls using a timestamp in a private preferences file, sorts scan results
 * by signal strength and takes the first result whose normalized BSSID is a known beacon. A match
 * may start a Wi-Fi join and, at most every two minutes, a check-in whose response stores the
 * store id and may lead to requestNearfieldMsg. No match while a store id is stored leads to
 * reportCheckOut. Subclasses supply the server URL, token, store activity and callbacks.
 */
package com.meldaro.lib.nf.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.meldaro.lib.geofence.GeofenceSyncer;
import com.meldaro.lib.nf.core.AlertHelper;
import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.core.RequestManager;
import com.meldaro.lib.nf.core.WifiConnector;
import com.meldaro.lib.nf.service.WifiScanService;
import com.meldaro.lib.nf.vo.StoreBeacon;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.merchant.vo.StoreEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WifiScanResultReceiver extends BroadcastReceiver {

	/**
	 * Static guard so only one call runs the scan logic at a time. It is set after the broadcast
	 * and service start and cleared in finally.
	 */
	private static boolean scanning;
	
	/**
	 * Beacon ids for which a join was already attempted. A listed beacon is not joined again until
	 * forgetBeacon removes it. The list is static, so every instance shares it.
	 */
	private static ArrayList<String> checkedBeaconIds = new ArrayList<String>();
	
	/**
	 * Opened lazily by getPrefLong or putPrefLong from the first context passed in.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Returns 0 for a key never written, which callers read as no check-in or no store.
	 */
	private static long getPrefLong(Context context,String name){
		if (preferences == null){
			preferences = context.getSharedPreferences("WifiScanResultReceiver", Context.MODE_PRIVATE);
		}
		
		return preferences.getLong(name, 0);
	}
	
	/**
	 * commit writes synchronously, so the value is stored before the next read.
	 */
	public static void putPrefLong(Context context,String name,long value){
		if (preferences == null){
			preferences = context.getSharedPreferences("WifiScanResultReceiver", Context.MODE_PRIVATE);
		}
		
		preferences.edit().putLong(name, value).commit();	
	}
	
	public static void forgetBeacon(String beaconId){
		checkedBeaconIds.remove(beaconId);
	}
	
	/**
	 * True when the matched beacon's store differs from lastCheckInStoreId. The check-in response
	 * listener reads it later, when the response arrives.
	 */
	boolean newCheckIn;
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {

	    // This broadcast and the service start happen on every call, even when the guard or the
	    // debounce below returns early.
	    Intent stateChangeIntent = new Intent("com.meldaro.mobile.sdk.nfmsg.NF_STATE_CHANGE");
	    stateChangeIntent.putExtra("lastWiFiScanedTime", System.currentTimeMillis());
		stateChangeIntent.putExtra("from", context.getPackageName());
	    
		context.getApplicationContext().sendBroadcast(stateChangeIntent);
		
		//start the scan service
		Intent intentScan = new Intent(context, WifiScanService.class);
		context.startService(intentScan);
		
		if (scanning) return;
		scanning = true;
		
		try{
			// A connectivity change resets the debounce timestamp, so such a broadcast is never
			// dropped by the 2000 ms window.
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
				putPrefLong(context,"lastReceiverTime", 0);
			}
			
			long now = System.currentTimeMillis();
			// Example: stored time 10000 and now 11500 give 1500 < 2000, so the call returns, and
			// finally still clears scanning. A stored 0 always passes.
			if (now - getPrefLong(context,"lastReceiverTime") < 2000) {
				return;
			}		
			putPrefLong(context,"lastReceiverTime", now);
			
			queueProvider = RequestManager.getInstance(context);
			
			WifiManager wiFiManager = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE);
			// With Wi-Fi off, a stored store id is checked out right away.
			if (wiFiManager.isWifiEnabled()){
				List<ScanResult> scanResults = wiFiManager.getScanResults();
				
				// strongest signal first
		        Collections.sort(scanResults, new Comparator<ScanResult>(){
		            public int compare(ScanResult o1, ScanResult o2) {
		                // Sorts in descending order, so a level of -40 dBm comes before -70 dBm.
		                return ((Integer)o2.level).compareTo(o1.level);
		            }
		        });
				
				int resSize = scanResults.size();
				
				BeaconDatabase beaconDatabase = BeaconDatabase.getInstance(context);
				
				JSONArray scans = new JSONArray();
				
				boolean beaconFound = false;
				
				for(int i = 0; i < resSize; i++){
					ScanResult scanResult = scanResults.get(i);
					
					String bssid = scanResult.BSSID;
					// For example, "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", the form used for
					// the beacon lookup.
					bssid = bssid.replaceAll(":", "");
					bssid = bssid.toLowerCase();
					StoreBeacon beacon = beaconDatabase.findBeacon(bssid);
					if (beacon == null){
						continue;
					}
					int storeIdPerBeacon = beacon.storeId;
					
					// A stored 0 means no prior store, so any beacon's store counts as a new
					// check-in.
					if (getPrefLong(context,"lastCheckInStoreId")!= storeIdPerBeacon){
						newCheckIn = true;
					} else {
						newCheckIn = false;
					}
					
					boolean found = checkedBeaconIds.contains(beacon.beaconId);
					// A join is tried only for beacons with a stored password, no earlier attempt
					// and no current Wi-Fi connection. The id is recorded before the attempt, so a
					// failure is not retried on every scan.
					if (!TextUtils.isEmpty(beacon.wifiPwd) && !found){
						ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
						boolean isConnected = activeNetwork != null &&
								activeNetwork.isConnectedOrConnecting() &&
								activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
						if (!isConnected){
							checkedBeaconIds.add(beacon.beaconId);
							String pwd = ParamEncoder.decode(beacon.wifiPwd);
							boolean result = WifiConnector.connectWifi(wiFiManager, scanResult.SSID, scanResult.capabilities,pwd);
							if (!result){
								// After a failed join, the method returns without a check-in,
								// geofence sync or onScanFinished.
								onWifiConnectRequired(context, storeIdPerBeacon, beacon.beaconId, scanResult.SSID, scanResult.capabilities);
								return;
							}
						}
						
					}
					
					beaconFound = true;

					JSONObject scanObj = new JSONObject();
					scanObj.put("ssid", scanResult.SSID);
					scanObj.put("bssid", bssid);
					scanObj.put("level", scanResult.level);
					scans.put(scanObj);
					
					// Only one entry is ever added, so scans holds exactly one result whenever
					// beaconFound is true.
					break;
				}
				
				if (beaconFound){
					// Throttles check-ins. Example: last check-in 100000 and now 200000 give
					// 100000, which is not over 120000, so no request is sent. A check-out zeroes
					// the stored time, so the next match checks in.
					if (now - getPrefLong(context,"lastCheckInTime") > 120 * 1000){
						//do check in
						String url = getServerUrl(context);
						if (scans.length() != 0) {
							// The URL path ends with the encoded current time.
							url = new StringBuffer(url)
							.append("/nf/wifiClientCheckIn/")
							.append(ParamEncoder.encode(String.valueOf(System.currentTimeMillis()))).toString();
							
							JSONObject checkInParams = new JSONObject();
							try {
								checkInParams.put("scanResults", scans);
								checkInParams.put("encMemberId", ParamEncoder.encode("0"));
								checkInParams.put("deviceType", 1);
								checkInParams.put("encAppId", ParamEncoder.encode(AppIdHelper.getAppId(context)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							JsonObjectRequest jsonRequest = new JsonObjectRequest(url, checkInParams, new Response.Listener() {
								
								@Override
								public void onResponse(Object o) {
									JSONObject response = (JSONObject) o;
									try{
										// If storeId is missing, a JSONException is printed and
										// nothing is stored, so a later scan can retry.
										int storeId = (Integer)response.get("storeId");
										// Storing these restarts the 120 s throttle and makes
										// later scans compare against this store.
										putPrefLong(context,"lastCheckInTime", System.currentTimeMillis());
										putPrefLong(context,"lastCheckInStoreId", storeId);
										
										onCheckedIn(context, storeId);
										
										// The message is fetched only for a store change and a
										// positive store id.
										if (newCheckIn && storeId > 0){
											requestNearfieldMsg(context, storeId, false);
										}
									} catch (JSONException e){
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener(){
								// Failures change no preferences, so a later scan past the
								// debounce window sends the check-in again.
								@Override
								public void onErrorResponse(VolleyError error) {
								}
								
							});
							
							queueProvider.getRequestQueue().add(jsonRequest);
						}
					}
				} else {
					// Check-out is reported only while a store is recorded.
					long lastStoreId = getPrefLong(context,"lastCheckInStoreId");
					if (lastStoreId > 0){
						reportCheckOut(context);
					}
				}
			} else if (getPrefLong(context,"lastCheckInStoreId") > 0){
				//report check out
				reportCheckOut(context);
			}
			
			// Runs on every pass that reaches this point, whether it checked in, checked out or
			// did nothing.
			GeofenceSyncer syncer = new GeofenceSyncer();
			syncer.sync(context, getServerUrl(context), getUserToken(context));
			
			onScanFinished(context);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			scanning = false;
		}
	}
	
	/**
	 * Called when joining a beacon's network failed. Receives the store, beacon, SSID and
	 * capabilities.
	 */
	protected abstract void onWifiConnectRequired(Context context, int storeId,String beaconId,String ssid,String capability);
	
	protected abstract String getUserToken(Context context);

	protected abstract String getServerUrl(Context context);
	
	protected abstract void onScanFinished(Context context);
	
	/**
	 * Lets the subclass veto requestNearfieldMsg for a store.
	 */
	protected abstract boolean shouldCheckIn(final Context context, final int currentStoreId);

	protected abstract void onCheckedIn(final Context context, final int currentStoreId);
	
	/**
	 * Called during check-out, after the stored store id and time are zeroed.
	 */
	protected abstract void clearCheckInState(final Context context);
	
	protected abstract boolean isSalesMode(Context context);
	
	protected abstract Class<? extends Activity> getStoreActivity();

	/**
	 * Assigned in onReceive before any request is built. requestNearfieldMsg and reportCheckOut
	 * rely on it.
	 */
	RequestManager queueProvider;
	
	/**
	 * Asks the server for the store's near field message and opens the store activity with it.
	 */
	private void requestNearfieldMsg(final Context context, int storeId, boolean leftStore) {
		if (!shouldCheckIn(context, storeId)){
			return;
		}
		String url = new StringBuffer(getServerUrl(context))
		.append("/nf/getNearfieldMsg/")
		.append(ParamEncoder.encode(String.valueOf(System.currentTimeMillis()))).toString();
		
		final Map<String,String> map=new HashMap<String,String>();
		map.put("encStoreId", ParamEncoder.encode(String.valueOf(storeId)));
		map.put("appName", context.getPackageName());
		map.put("deviceType", "1");
		map.put("needReturn", "1");
		// The leftStore flag is sent only when true, as the string "true".
		if (leftStore) {
			map.put("leftStore",String.valueOf(leftStore));
		}
		if (0 > 0){
			map.put("encMemberId",ParamEncoder.encode("0"));
		} else {
			map.put("encAppId", ParamEncoder.encode(AppIdHelper.getAppId(context)));
		}
		
		if (isSalesMode(context)){
			map.put("salesMode", "1");
		}
		
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener() {
			@Override
			public void onResponse(Object o) {
				String response = (String) o;
				// An empty body means there is no message to show.
				if (response == null || response.length() == 0) return;
				StoreEvent sevent = null;
				try {
					sevent = JsonMapper.getMapper().readValue(response, StoreEvent.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (sevent == null) return;

				if (context == null){
					return;
				}
				
				// The deserialized StoreEvent travels as an extra. FLAG_ACTIVITY_NEW_TASK is
				// required because the context is not an activity.
				Intent receiptIntent = new Intent(context, getStoreActivity());
				receiptIntent.putExtra("storeEventValue", sevent);
				receiptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(receiptIntent);
				AlertHelper.alertUser(context);
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
		}){
			@SuppressWarnings("unchecked")
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		
		queueProvider.getRequestQueue().add(request);
	}
	
	private void reportCheckOut(final Context context) {
		// Read before the values are zeroed below and captured for the response listener.
		final boolean hasCheckIn = getPrefLong(context,"lastCheckInTime") > 0;
		
		final int lastStoreId = (int)getPrefLong(context,"lastCheckInStoreId");
		
		
		// Cleared before the request is sent, so a failed request is not repeated. Later scans see
		// 0 and skip the check-out.
		putPrefLong(context,"lastCheckInStoreId", 0);
		putPrefLong(context,"lastCheckInTime", 0);
		clearCheckInState(context);
		
		String url = getServerUrl(context);
		
		url = new StringBuffer(url)
		.append("/nf/wifiClientCheckOut/")
		.append(ParamEncoder.encode(String.valueOf(System.currentTimeMillis()))).toString();
		
		final Map<String,String> map=new HashMap<String,String>();
		if (0 > 0){
			map.put("encMemberId",ParamEncoder.encode("0"));
		} else {
			map.put("encAppId", ParamEncoder.encode(AppIdHelper.getAppId(context)));
		}
		
		final StringRequest request = new StringRequest(Request.Method.POST, url, 
				new Response.Listener() {
					
					@Override
					public void onResponse(Object response) {
						// On success, if a check-in had been recorded, fetches the message for the
						// store just left, with leftStore set.
						if (hasCheckIn){
							requestNearfieldMsg(context, lastStoreId, true);
						}
					}}, 
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
						}
						
					}){
						@SuppressWarnings("unchecked")
						@Override
						protected Map<String, String> getParams() {
							return map;
						}
					};
		
		
		// give the network time to come up before sending the check-out
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnectedOrConnecting();
		// When there is no connection, the request is enqueued 10000 ms later, on the main looper
		// and without blocking it, whether or not the network came up.
		if (!isConnected){
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// queueProvider is read when the runnable runs.
					queueProvider.getRequestQueue().add(request);
				}
			}, 10 * 1000);
			return;
		}
		
		// With a connection or one being set up, the request is enqueued at once.
		queueProvider.getRequestQueue().add(request);
	}
}
