/*
 * Tells the "nf" API's "triggerGeofenceMsg" endpoint that a geofence fired. Along with the
 * geofence id, it sends the company key, package, app id, the JPush registration id and the
 * device's last known position. No error listener is passed.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class GeofenceTriggerRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public GeofenceTriggerRequest(Context ctx, String geofenceId, Response.Listener<String> listener) {
    super(ctx, listener, null);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("nf", "triggerGeofenceMsg");
    params = new Hashtable<String, String>();
    // The geofence id is already a string and is encoded as given.
    params.put("encGfId", ParamEncoder.encode(geofenceId));
    params.put("companyKey", builder.getCompanyKey());
    params.put("appName", ctx.getPackageName());
    params.put("deviceType", "1");
    params.put("appId", AppIdHelper.getAppId(ctx));
    params.put("jpushRegId", JPushInterface.getRegistrationID(ctx));

    // When no last location is known, the coordinates are sent as "0" and "0" rather than being
    // left out.
    BDLocation loc = builder.getLastLocation();
    if (loc != null) {
      params.put("lat", String.valueOf(loc.getLatitude()));
      params.put("lon", String.valueOf(loc.getLongitude()));
    } else {
      params.put("lat", "0");
      params.put("lon", "0");
    }
  }

  @Override
  protected final String getApiMethod() {
    return url;
  }

  @Override
  protected final Map<String, String> getParams() {
    return params;
  }
}
