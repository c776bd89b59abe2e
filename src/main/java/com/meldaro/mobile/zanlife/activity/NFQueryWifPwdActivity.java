/*
 * Asks for the password of one Wi-Fi network in a dialog that cannot be cancelled, then either
 * starts a connection task with it or rescans and leaves. onCreate builds the dialog only when
 * Wi-Fi is on, reading storeId, beaconId, ssid and cap from the launching intent. onResume shows
 * the dialog and onStop dismisses it, so the prompt comes back each time the activity returns to
 * the foreground.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meldaro.mobile.zanlife.R;

public class NFQueryWifPwdActivity  extends Activity  {
	/**
	 * Stays null when Wi-Fi was off in onCreate; onResume and onStop then do nothing, and no
	 * prompt appears.
	 */
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WifiManager wifiOpration = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(wifiOpration.isWifiEnabled()){//如果Wifi打开
			Intent it = getIntent();
			int storeId = it.getIntExtra("storeId", 0);
			String beaconId = it.getStringExtra("beaconId");
			String ssid = it.getStringExtra("ssid");
			String cap = it.getStringExtra("cap");
			
			// The task is built before the dialog so that both button listeners can capture it as
			// a final local.
			final WifiConnectTask connectTask = new WifiConnectTask(
					this, this, storeId, beaconId, wifiOpration, ssid, cap);
			final EditText passwordEdit = new EditText(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(2, 2, 2, 2);
			passwordEdit.setLayoutParams(lp);
			passwordEdit.setHint(R.string.wifi_password);
			dialog = new AlertDialog.Builder(this)
			.setTitle(ssid)
			.setMessage(R.string.confirm_input_wifi_pwd)
			.setView(passwordEdit)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				// The negative button, which carries the yes label, passes the typed text to the
				// connection task, even when that text is empty. The activity is not finished
				// here.
				public final void onClick(DialogInterface dialog, int whichButton) {
					String password = passwordEdit.getText().toString();
					connectTask.execute(password);
				}
			}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
				// The positive button, which carries the no label, starts a fresh scan if Wi-Fi is
				// still on and then closes the activity.
				public final void onClick(DialogInterface dialog, int whichButton) {
					//开启SCAN
					WifiManager wifiOpration = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if(wifiOpration.isWifiEnabled()){//如果Wifi打开
						wifiOpration.startScan();
					}
					finish();
				}
			}).create();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(dialog!=null && !dialog.isShowing()){
			dialog.show();
		}
	}
	@Override
	protected void onStop() {
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onStop();
	}

}
