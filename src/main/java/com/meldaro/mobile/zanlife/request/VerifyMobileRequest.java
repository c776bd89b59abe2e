/*
 * Builds a verify-code request in its constructor. The endpoint URL and form parameters are fixed
 * there, and the two ApiRequest overrides return them unchanged.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

/**
 * Asks the server to send a verify code to a mobile number: type 1 to register, 2 to reset a
 * password.
 */
public final class VerifyMobileRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public VerifyMobileRequest(Context ctx, int type, String mobileNo, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "verifyMobile");
    // Hashtable refuses null values, so a null mobileNo throws NullPointerException here.
    params = new Hashtable<String, String>();
    params.put("companyKey", builder.getCompanyKey());
    params.put("mobileNo", mobileNo);
    // The type is sent as decimal text, e.g. 2 becomes "2".
    params.put("type", String.valueOf(type));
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
