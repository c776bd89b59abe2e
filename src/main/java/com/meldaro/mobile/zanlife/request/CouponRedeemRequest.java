/*
 * Builds the "redeemCoupon" call under the "zanlife" API for one store's event, then sends it
 * through ApiRequest.send. The store and event ids go through ParamEncoder.encode. The other
 * fields identify the company, package and app, with os fixed to "1".
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class CouponRedeemRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public CouponRedeemRequest(Context ctx, int storeId, int eventId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "redeemCoupon");
    params = new Hashtable<String, String>();
    params.put("companyKey", builder.getCompanyKey());
    // Each id is turned into a decimal string before it is encoded, for example 42 becomes "42".
    params.put("encStoreId", ParamEncoder.encode(String.valueOf(storeId)));
    params.put("encEventId", ParamEncoder.encode(String.valueOf(eventId)));
    params.put("appName", ctx.getPackageName());
    params.put("os", "1");
    params.put("appId", AppIdHelper.getAppId(ctx));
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
