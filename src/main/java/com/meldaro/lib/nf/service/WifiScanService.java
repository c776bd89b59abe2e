/*
 * Asks the system for Wi-Fi scans on a timer, but only while the accelerometer shows recent
 * motion. onCreate registers the sensor listener and posts scanRunnable after 5 seconds. Each run
 * reschedules itself every 5 seconds with the screen on, or every 30 seconds with it off. Motion
 * is tracked the same way as in the BLE service. Scan results are not read by this class.
 */
package com.meldaro.lib.nf.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

public class WifiScanService extends Service implements SensorEventListener {
	WifiManager wifiManager;
	PowerManager powerManager;
	Handler handler;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private float[] lastValues;
	long lastMotionTime;
	
	Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(scanRunnable);
			// It reschedules before the motion check, so the loop keeps going while the phone is
			// still, polling without scanning.
			if (powerManager.isScreenOn()) {
				handler.postDelayed(scanRunnable, 5000);
			} else {
				handler.postDelayed(scanRunnable, 30000);
			}
			// only scan while the phone has moved within the last second
			if (lastMotionTime <= 0 || System.currentTimeMillis() - lastMotionTime <= 1000) {
				wifiManager.startScan();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lastValues = new float[3];
		handler = new Handler();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        lastMotionTime = System.currentTimeMillis();
        // The first run comes 5 seconds after creation. It scans only if sensor events have shown
        // motion within the last second, or if lastMotionTime is zero or less.
        handler.postDelayed(scanRunnable, 5000);
	}
	
	@Override
	public void onDestroy() {
        // Removes only scanRunnable; the sensor listener is released on the next line.
        handler.removeCallbacks(scanRunnable);
		sensorManager.unregisterListener(this, accelerometer);

		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    float dif = Math.abs(lastValues[0] - event.values[0]) + Math.abs(lastValues[1] - event.values[1]) + Math.abs(lastValues[2] - event.values[2]);
		lastValues[0] = event.values[0];
		lastValues[1] = event.values[1];
		lastValues[2] = event.values[2];
		
		if (dif > 0.1) { // phone is moving
			lastMotionTime = System.currentTimeMillis();
		}
	}
}
