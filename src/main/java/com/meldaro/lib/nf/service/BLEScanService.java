/*
 * Runs a repeating Bluetooth LE scan while the phone is moving and broadcasts
 * "com.meldaro.nf.ble.action.FOUND_BLE_DEVICE" when the strongest named device appears. onCreate
 * registers the accelerometer and, if Bluetooth is enabled, posts scanRunnable. Each run scans for
 * 1 second, then finishScan stops it, and the next run is posted 2 seconds later. leScanCallback
 * fills scanResults by device name. finishScan picks the entry with the highest RSSI and uses
 * lastFoundTimes and previousNames so that a device is announced again only after it has dropped
 * out of a scan.
 */
package com.meldaro.lib.nf.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEScanService extends Service implements SensorEventListener {
	/**
	 * Static, so it is shared by every instance of the service. It is set when a scan starts and
	 * cleared in finishScan; a run that finds it set only reschedules.
	 */
	static boolean scanning;

	BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	private PowerManager powerManager;
	/**
	 * Maps device name to the last report for that name in the current scan; it is replaced with a
	 * new table at each scan start.
	 */
	Hashtable<String,BleDevice> scanResults;
	/**
	 * Holds the names from the previous scan. finishScan removes the names seen again, so it ends
	 * up holding only the names that vanished.
	 */
	ArrayList<String> previousNames;
	Handler handler;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private float[] lastValues;
	long lastMotionTime;
	/**
	 * Holds the names already broadcast that are still being seen. For example, if beacon A is
	 * strongest in scan 1, it is broadcast; if it is strongest in scan 2, it is not; if it is
	 * absent in scan 3, it is removed; if it is strongest in scan 4, it is broadcast again.
	 */
	private Hashtable<String,Long> lastFoundTimes;

	Runnable scanRunnable = new Runnable() {
		public final void run() {
			// Drops any queued copy, so only one pending run exists after this one posts itself
			// again.
			handler.removeCallbacks(scanRunnable);
			// only scan while the phone has moved within the last second
			if (lastMotionTime <= 0 || System.currentTimeMillis() - lastMotionTime <= 1000) {
				if (!scanning) {
					scanning = true;

					// store previous results
					if (scanResults != null) {
						// Takes the keys before the table is replaced on the next line.
						previousNames = new ArrayList<String>(scanResults.keySet());
					} else {
						previousNames = new ArrayList<String>();
					}
	
					scanResults = new Hashtable<String,BleDevice>();
					bluetoothAdapter.startLeScan(leScanCallback);
					
					// While the phone is moving, a cycle takes about 3 seconds: 1 second of
					// scanning, then a 2 second pause.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishScan();
							handler.postDelayed(scanRunnable, 2000);
						}
					}, 1000);
				} else {
					handler.postDelayed(scanRunnable, 2000);
				}
			} else {
				// While the phone is still, it polls every 2 seconds without scanning.
				handler.postDelayed(scanRunnable, 2000);
			}
		}
	};

	final void finishScan() {
		scanning = false;
		bluetoothAdapter.stopLeScan(leScanCallback);
		if (scanResults != null) {
			BleDevice maxDevice = null;
	        Enumeration<String> keys = scanResults.keys();
	        while (keys.hasMoreElements()) {
	            String key = keys.nextElement();
	            BleDevice device = scanResults.get(key);
	            // Because of the strict comparison, ties keep the entry enumerated first, and
	            // Hashtable order is unspecified.
	            if (maxDevice == null || maxDevice.rssi < device.rssi) {
	            	maxDevice = device;
	            }

	            if (previousNames.contains(key)) {
	            	previousNames.remove(key);
	            }
	        }

	        // remove no longer valid devices
	        for (int i = 0, len = previousNames.size(); i < len; i++) {
	        	String name = previousNames.get(i);
	        	lastFoundTimes.remove(name);
	        }

			// find new signal from the best beacon
			if (maxDevice != null) {
				String beaconId = maxDevice.name;
		        long curTime = System.currentTimeMillis();
		        Long lastFoundTime = lastFoundTimes.get(beaconId);
		        boolean newFound = lastFoundTime == null;

		        if (newFound) {
		        	lastFoundTimes.put(beaconId, curTime);
		        	finishScan();
			        
			        Intent intent = new Intent();
					intent.setAction("com.meldaro.nf.ble.action.FOUND_BLE_DEVICE");
					intent.putExtra("beaconId", beaconId);
					sendBroadcast(intent);
		        }
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lastValues = new float[3];
        handler = new Handler();
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // Setting this to now lets the first run, 100 ms later, pass the one-second motion check.
        lastMotionTime = System.currentTimeMillis();
        lastFoundTimes = new Hashtable<String,Long>();

		// When Bluetooth is off or missing, no scan loop is ever started for this instance.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			this.handler.postDelayed(scanRunnable, 100);
		}
	}

	@Override
	public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
		sensorManager.unregisterListener(this, accelerometer);
		// Without Bluetooth no scan ever ran, so there is none to finish.
		if (bluetoothAdapter != null) {
			finishScan();
		}

		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    // Sums the absolute change on each axis. The first event is compared with zeros, so it
	    // nearly always counts as motion. For example, changes of 0.05, 0.03 and 0.04 sum to 0.12,
	    // which is over 0.1 and counts as moving.
	    float dif = Math.abs(lastValues[0] - event.values[0]) + Math.abs(lastValues[1] - event.values[1]) + Math.abs(lastValues[2] - event.values[2]);
		lastValues[0] = event.values[0];
		lastValues[1] = event.values[1];
		lastValues[2] = event.values[2];
		
		if (dif > 0.1) { // phone is moving
			lastMotionTime = System.currentTimeMillis();
		}
	}

	BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public final void onLeScan(BluetoothDevice bleDevice, int rssi, byte[] rawData) {
			// devices without a name cannot be used as a Hashtable key
			if (bleDevice.getName() == null) {
				return;
			}
			BleDevice device = new BleDevice(bleDevice.getName(), rssi);
			// Later reports for the same name overwrite earlier ones, so rssi is the most recent
			// reading, not the peak.
			scanResults.put(device.name, device);
		}
	};
}
