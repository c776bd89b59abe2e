/*
 * Holds one named LE device and its signal strength from a scan report.
 */
package com.meldaro.lib.nf.service;

final class BleDevice {
	String name;
	int rssi;

	BleDevice(String name, int rssi) {
		this.name = name;
		this.rssi = rssi;
	}
}
