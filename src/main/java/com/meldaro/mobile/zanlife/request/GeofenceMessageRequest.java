/*
 * Builds the "getGeofenceMsgById" call under the "nf" API for one message id. The request passes
 * no error listener, so only a success reply is handled here. The id and the app id both go
 * through ParamEncoder.encode, and deviceType is fixed to "1".
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class GeofenceMessageRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public GeofenceMessageRequest(Context ctx, int msgId, Response.Listener<String> listener) {
    super(ctx, listener, null);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("nf", "getGeofenceMsgById");
    params = new Hashtable<String, String>();
    params.put("encMsgId", ParamEncoder.encode(String.valueOf(msgId)));
    params.put("appName", ctx.getPackageName());
    params.put("deviceType", "1");
    params.put("encAppId", ParamEncoder.encode(AppIdHelper.getAppId(ctx)));
    // salesMode is sent only in sales mode. Otherwise the key is left out entirely instead of
    // being sent as "0".
    if (builder.isSalesMode()) {
      params.put("salesMode", "1");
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
