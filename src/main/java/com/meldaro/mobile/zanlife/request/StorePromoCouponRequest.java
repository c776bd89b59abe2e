/*
 * Asks the "zanlife" API's "storePromoCoupon" endpoint for a member's store promo coupon. The only
 * parameter is the member id, turned into a decimal string and then passed through
 * ParamEncoder.encode.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class StorePromoCouponRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public StorePromoCouponRequest(Context ctx, long memberId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "storePromoCoupon");
    params = new Hashtable<String, String>();

    // The member id is a long, so ids beyond the int range keep all their digits.
    params.put("encMemberId", ParamEncoder.encode(String.valueOf(memberId)));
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
