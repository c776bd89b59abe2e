/*
 * Saves a Wi-Fi network to the device's configurations and enables it. It picks open, WEP or
 * WPA-PSK settings from a scan capabilities string. The boolean result only tells whether
 * addNetwork accepted the configuration.
 */
package com.meldaro.lib.nf.core;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 自动连接WIFI
 * 
 */
public final class WifiConnector {
	/**
	 * 连接WIFI，自动判断当前网络
	 */
	public static boolean connectWifi(WifiManager wifiManager, String SSID,
			String capabilities, String password) {
		String capability = "OPEN";
		String[] capAux = { "WEP", "PSK", "EAP" };

		// Checks from the end of the list, so EAP wins over PSK and PSK over WEP. For example,
		// "[WPA2-PSK-CCMP][ESS]" gives PSK, and a string with none of the three stays OPEN.
		for (int i = capAux.length - 1; i >= 0; --i) {
			if (capabilities.contains(capAux[i])) {
				capability = capAux[i];
				break;
			}
		}
		WifiConfiguration conf = new WifiConfiguration();
		int res;

		if (capability.equalsIgnoreCase("OPEN")) {
			// Android expects a plain network name wrapped in double quotes.
			conf.SSID = "\"" + SSID + "\"";
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			res = wifiManager.addNetwork(conf);

			// Passing true disables the other saved networks, so the device tries this one.
			wifiManager.enableNetwork(res, true);

			wifiManager.setWifiEnabled(true);
		} else if (capability.equalsIgnoreCase("WEP")) {
			conf.SSID = "\"" + SSID + "\"";
			conf.wepKeys[0] = "\"" + password + "\"";
			conf.wepTxKeyIndex = 0;
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			conf.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			res = wifiManager.addNetwork(conf);

			wifiManager.enableNetwork(res, true);

			wifiManager.setWifiEnabled(true);
		} else {
			// WPA/WPA2 PSK setup, for PSK and EAP networks.
			conf.SSID = "\"" + SSID + "\"";
			conf.preSharedKey = "\"" + password + "\"";
			// With hiddenSSID set, the device probes for the name directly, so it can also join a
			// network that does not broadcast its SSID.
			conf.hiddenSSID = true;
			conf.status = WifiConfiguration.Status.ENABLED;
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

			res = wifiManager.addNetwork(conf);
			wifiManager.enableNetwork(res, true);
		}

		wifiManager.saveConfiguration();

		// addNetwork returns -1 on failure; the one add decides the result.
		return res != -1;
	}
}
