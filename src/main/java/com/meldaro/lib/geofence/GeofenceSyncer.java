/*
 * Downloads store-beacon and geofence lists from a server into the local BeaconDatabase, at most
 * about once an hour. sync reads the last sync time from private shared preferences and, once more
 * than an hour has passed, saves the new time and queues two Volley POST requests with the same
 * encoded parameters. Each response is parsed as a JSON list with Jackson; a successful parse
 * replaces every stored row of that type. resetSyncTime zeroes the saved time, so the next sync
 * call passes the hour check.
 */
package com.meldaro.lib.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.core.RequestManager;
import com.meldaro.lib.nf.vo.Geofence;
import com.meldaro.lib.nf.vo.StoreBeacon;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.merchant.startup.ParamEncoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.type.CollectionType;

public class GeofenceSyncer {
	private RequestManager requestManager;
	/**
	 * Set in sync and read later by the response callbacks, so sync must run before any response
	 * arrives.
	 */
	BeaconDatabase dataStore;

	/**
	 * Must use the same preferences name and key as sync, or the reset has no effect on the
	 * throttle.
	 */
	public static void resetSyncTime(Context context) {
		context.getSharedPreferences(GeofenceSyncer.class.getSimpleName(), Context.MODE_PRIVATE)
		.edit()
		.putLong("lastSyncStoreBeaconDataTime", 0L)
		.commit();
	}
	
    public final void sync(Context context, String baseUrl, String companyKey) {
        requestManager = RequestManager.getInstance(context);
		dataStore = BeaconDatabase.getInstance(context);
		SharedPreferences preference = context.getSharedPreferences(GeofenceSyncer.class.getSimpleName(), Context.MODE_PRIVATE);
		long lastSyncTime = preference.getLong("lastSyncStoreBeaconDataTime", 0L);
		long currentTime = System.currentTimeMillis();
		// The gap must be strictly greater than 3,600,000 ms: a sync at 10:00:00 blocks calls up
		// to 11:00:00 and allows one at 11:00:00.001.
		if (currentTime - lastSyncTime>60*60*1000L) {
			//sync store beacon data
			preference.edit()
			.putLong("lastSyncStoreBeaconDataTime", currentTime)
			.commit();
			
			// The time is saved before any request is sent, so a failed request still blocks
			// another attempt for an hour. The URL ends with the encoded current time as a path
			// segment.
			String REQUEST_URL_STORESYNC = new StringBuffer(baseUrl)
					.append("/nf/syncStoreBeacon/")
					.append(ParamEncoder.encode(String.valueOf(System.currentTimeMillis())))
					.toString();
			final Map<String, String> paramsSync = new HashMap<String, String>();
			// A null companyKey omits encCompanyKey, while mall and merchant ids are always sent
			// as encoded "0".
			if (companyKey != null)
				paramsSync.put("encCompanyKey", ParamEncoder.encode(companyKey));
			paramsSync.put("encMallId", ParamEncoder.encode("0"));
			paramsSync.put("encMerchantId", ParamEncoder.encode("0"));
	        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL_STORESYNC, 
	                new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							String result = (String)response;
							
							// Builds a List<StoreBeacon> type so Jackson maps each array element
							// to a StoreBeacon.
							CollectionType listType = JsonMapper.getMapper().getTypeFactory().constructCollectionType(List.class, StoreBeacon.class);
				        	List<StoreBeacon> data = null;
				        	try {
								data = JsonMapper.getMapper().readValue(result, listType);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
				        	// A parse failure leaves data null and keeps the stored rows. An empty
				        	// list still clears the table and inserts nothing.
				        	if (data!=null) {
								dataStore.deleteAll(StoreBeacon.class);
								dataStore.insertAll(data);
				        	}
			    		}
			        }, 
			        new Response.ErrorListener() {
						// Errors are ignored, and there is no retry until the hour passes or
						// resetSyncTime is called.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
			        } 
	        ) {
	            @Override
	            protected final Map<String, String> getParams() {
	                return paramsSync;
	            }
	        };
	        // Queuing is asynchronous, so sync returns before either response arrives.
	        requestManager.getRequestQueue().add(stringRequest);

	        //sync geofence data
			String REQUEST_URL_GEOFENCESYNC = new StringBuffer(baseUrl)
					.append("/nf/loadGeofenceData/")
					.append(ParamEncoder.encode(String.valueOf(System.currentTimeMillis())))
					.toString();
			final Map<String, String> params = new HashMap<String, String>();
			if (companyKey != null)
				params.put("encCompanyKey", ParamEncoder.encode(companyKey));
			params.put("encMallId", ParamEncoder.encode("0"));
			params.put("encMerchantId", ParamEncoder.encode("0"));
			StringRequest stringGeoRequest = new StringRequest(Request.Method.POST, REQUEST_URL_GEOFENCESYNC, 
	                new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							String result = (String)response;
							
							CollectionType listType = JsonMapper.getMapper().getTypeFactory().constructCollectionType(List.class, Geofence.class);
				        	List<Geofence> data = null;
				        	try {
								data = JsonMapper.getMapper().readValue(result, listType);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
				        	// Applies the same rule as the store-beacon response: only a parsed
				        	// list replaces the stored geofences.
				        	if (data!=null) {
								dataStore.deleteAll(Geofence.class);
								dataStore.insertAll(data);
				        	}
			    		}
			        }, 
			        new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
			        } 
	        ) {
	            @Override
	            protected final Map<String, String> getParams() {
	                return params;
	            }
	        };
	        // The two requests are independent. Either may finish first, and one can succeed while
	        // the other fails.
	        requestManager.getRequestQueue().add(stringGeoRequest);

		}
    }
}
