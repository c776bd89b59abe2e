package com.meldaro.lib.nf.service;

/**
 * Name and signal strength (dBm) from one scan callback.
 */
final class BleDevice {
	final BLEScanService scanService;

	String name;
	int rssi;

	BleDevice(BLEScanService scanService, String name, int rssi) {
		this.scanService = scanService;
		this.name = name;
		this.rssi = rssi;
	}
}
