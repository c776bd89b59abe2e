/*
 * Gives one shared SQLite helper over a database file with StoreBeacon and Geofence entity tables,
 * and looks up a Wi-Fi beacon row by its identifier.
 */
package com.meldaro.lib.nf.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldaro.lib.nf.vo.Geofence;
import com.meldaro.lib.nf.vo.StoreBeacon;
import com.meldaro.merchant.bus.EntityDbHelper;

public final class BeaconDatabase extends EntityDbHelper {
	private BeaconDatabase(Context ctx) {
		super(ctx, "cbfnflib.db");
	}

	/**
	 * Created by the first getInstance call and returned to every later call, whatever Context
	 * that call passes.
	 */
	private static BeaconDatabase instance;

	public static BeaconDatabase getInstance(Context ctx) {
		if (instance == null)
			instance = new BeaconDatabase(ctx);
		return instance;
	}

	/**
	 * Handed to the base helper through entityClasses.
	 */
	private static final Class<?>[] tableClasses = new Class<?>[] {
			StoreBeacon.class, Geofence.class };

	@Override
	protected Class<?>[] entityClasses() {
		return tableClasses;
	}

	/**
	 * Returns null when no Wi-Fi beacon row matches the given id.
	 */
	public StoreBeacon findBeacon(String beaconId) {
		SQLiteDatabase db = getWritableDatabase();

		StoreBeacon storeBeacon = null;
		// Matches beaconId case-insensitively and only Wi-Fi beacon rows. The column order
		// here sets the cursor indexes read below.
		Cursor c = db.query(tableName(StoreBeacon.class), new String[] {
				"storeId", "beaconId", "beaconType", "wifiPwd" },
				"LOWER(beaconId) = LOWER(?) AND beaconType = ?", new String[] {
						beaconId, String.valueOf(StoreBeacon.BEACON_TYPE_WIFI) }, null, null, null, null);
		// Only the first matching row is read, so duplicate ids yield whichever row the query
		// returns first.
		if (c.moveToFirst()) {
			storeBeacon = new StoreBeacon();
			storeBeacon.storeId = c.getInt(0);
			storeBeacon.beaconId = c.getString(1);
			storeBeacon.beaconType = c.getInt(2);
			storeBeacon.wifiPwd = c.getString(3);
		}
		c.close();

		return storeBeacon;
	}
}
