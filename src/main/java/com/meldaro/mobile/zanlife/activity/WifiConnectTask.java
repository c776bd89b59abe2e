/*
 * Runs WifiConnector.connectWifi with the first string passed to execute as the password. The
 * result comes back on the main thread, where the toast is shown and, on failure, the beacon is
 * forgotten. The given activity is finished on both outcomes; context is used only for the toast.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meldaro.lib.nf.core.WifiConnector;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.receiver.WifiScanResultReceiver;

/**
 * Connects to a store's Wi-Fi with the typed password off the main thread, then tells the user
 * whether it worked and closes the asking activity. A failure forgets the beacon, so the next scan
 * can ask again.
 */
final class WifiConnectTask extends AsyncTask<String, Void, Boolean> {
	private final Context context;
	private final Activity activity;
	private final String beaconId;
	private final WifiManager wifiManager;
	private final String ssid;
	private final String capabilities;

	WifiConnectTask(Context context, Activity activity, int storeId, String beaconId, WifiManager wifiManager,
			String ssid, String capabilities) {
		this.context = context;
		this.activity = activity;
		this.beaconId = beaconId;
		this.wifiManager = wifiManager;
		this.ssid = ssid;
		this.capabilities = capabilities;
	}

	@Override
	protected Boolean doInBackground(String... password) {
		return WifiConnector.connectWifi(wifiManager, ssid, capabilities, password[0]);
	}

	@Override
	protected void onPostExecute(Boolean connected) {
		// connected is unboxed here, so connectWifi must return a non-null Boolean.
		Toast.makeText(context, connected ? R.string.wifi_connect_done : R.string.wifi_connect_fail,
				Toast.LENGTH_SHORT).show();
		if (!connected) {
			WifiScanResultReceiver.forgetBeacon(beaconId);
		}
		// Runs on success and on failure alike.
		activity.finish();
	}
}
