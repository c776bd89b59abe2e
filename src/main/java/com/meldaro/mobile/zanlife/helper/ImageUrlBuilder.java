/*
 * Keeps per-application session state. The server address and company key come from string
 * resources. Member, sales mode, prompt time, checked-in store, city and push switches live in the
 * private "zanlife_session" preferences file. The last location is held only in memory, and the
 * geofence id only in a static field, so both are lost when the process ends. getInstance replaces
 * the instance whenever it is passed a different application context. Every setter commits at
 * once, so a later getter, even on a new instance, reads the new value.
 */
package com.meldaro.mobile.zanlife.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.adapter.CityItem;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

/**
 * The app's session and settings: the server, the member, sales mode, the store checked in to, the
 * last location, the chosen city and the in-store push switches. One instance per application.
 */
public final class ImageUrlBuilder {
	private static ImageUrlBuilder instance;

	/**
	 * The geofence last triggered; 0 when the device is in none.
	 */
	private static int geofenceId;

	private final Context context;
	private final SharedPreferences prefs;
	private BDLocation lastLocation;

	private ImageUrlBuilder(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("zanlife_session", Context.MODE_PRIVATE);
	}

	public static synchronized ImageUrlBuilder getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ImageUrlBuilder(app);
		}
		return instance;
	}

	public String getServerUrl() {
		return context.getString(R.string.server_url);
	}

	public String getApiUrl(String module, String method) {
		// For example, module "zanlife" and method "verifyMobile" give the server address followed
		// by "/zanlife/verifyMobile".
		return getServerUrl() + "/" + module + "/" + method;
	}

	public String getCompanyKey() {
		return context.getString(R.string.company_key);
	}

	/**
	 * The URL of a picture, logo or detail image by its name; null for no name.
	 */
	public String getImageUrl(String name) {
		return TextUtils.isEmpty(name) ? null : getServerUrl() + "/images/" + name;
	}

	public long getMemberId() {
		// Returns 0 when no member id has been stored.
		return prefs.getLong("memberId", 0);
	}

	public void setMemberId(long memberId) {
		// commit writes synchronously, so the value is on disk when this method returns.
		prefs.edit().putLong("memberId", memberId).commit();
	}

	public boolean isSalesMode() {
		return prefs.getBoolean("salesMode", false);
	}

	public void setSalesMode(boolean salesMode) {
		prefs.edit().putBoolean("salesMode", salesMode).commit();
	}

	/**
	 * When the register prompt was shown, or 0 before it ever was.
	 */
	public long getRegisterPromptTime() {
		return prefs.getLong("registerPromptTime", 0);
	}

	public void markRegisterPrompted() {
		// The value is wall-clock milliseconds, so it can be compared with a later
		// System.currentTimeMillis().
		prefs.edit().putLong("registerPromptTime", System.currentTimeMillis()).commit();
	}

	public void setStore(SimpleStore store) {
		try {
			// The store is saved as JSON. If serialising fails, the error is only printed and the
			// previously saved store stays in place.
			prefs.edit().putString("currentStore", JsonMapper.getMapper().writeValueAsString(store)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SimpleStore getCurrentStore() {
		String json = prefs.getString("currentStore", null);
		try {
			// Returns null both when nothing is stored and when the stored JSON can't be read back
			// as a SimpleStore.
			return json == null ? null : JsonMapper.getMapper().readValue(json, SimpleStore.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clearCheckIn() {
		prefs.edit().remove("currentStore").commit();
	}

	public void setLocation(BDLocation location) {
		// The location is not written to preferences, so after a restart it is null until a new
		// location is set.
		lastLocation = location;
	}

	public BDLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * The chosen city, kept across restarts; null means automatic location.
	 */
	public void setCurrentCity(CityItem city) {
		if (city == null) {
			// Only the position key is removed. The name and coordinates stay behind, but
			// getCurrentCity ignores them because it checks the position key alone.
			prefs.edit().remove("cityPosition").commit();
		} else {
			// Coordinates are saved as strings because preferences have no double type;
			// String.valueOf followed by parseDouble returns the same double.
			prefs.edit().putInt("cityPosition", city.position).putString("cityName", city.name)
					.putString("cityLat", String.valueOf(city.latitude))
					.putString("cityLon", String.valueOf(city.longitude)).commit();
		}
	}

	public CityItem getCurrentCity() {
		if (!prefs.contains("cityPosition")) {
			return null;
		}
		CityItem city = new CityItem();
		city.position = prefs.getInt("cityPosition", 0);
		city.name = prefs.getString("cityName", null);
		city.latitude = Double.parseDouble(prefs.getString("cityLat", "0"));
		city.longitude = Double.parseDouble(prefs.getString("cityLon", "0"));
		return city;
	}

	/**
	 * Where stores are looked for: the chosen city, else the last location, else null.
	 */
	public LatLng getTargetLocation() {
		CityItem city = getCurrentCity();
		if (city != null) {
			return new LatLng(city.latitude, city.longitude);
		}
		// A chosen city takes precedence even when a more recent device location is available.
		return lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
	}

	/**
	 * Whether a check-in at the store asks for its near-field message; on until switched off.
	 */
	public boolean isInStorePushEnabled(int storeId) {
		// Each store has its own key, e.g. store 12 uses "inStorePush12"; a store that was never
		// set reads as true.
		return prefs.getBoolean("inStorePush" + storeId, true);
	}

	public void setInStorePushEnabled(int storeId, boolean enabled) {
		prefs.edit().putBoolean("inStorePush" + storeId, enabled).commit();
	}

	public static int getGeofenceId() {
		return geofenceId;
	}

	/**
	 * The field is static, so every instance shares it, and it is never saved to preferences.
	 */
	public static void setGeofenceId(int id) {
		geofenceId = id;
	}
}
