/*
 * Logs a member in through the "zanlife" API's "memberLogin" endpoint. The password goes through
 * ParamEncoder.encodePassword before it is sent, while the mobile number is sent as entered.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class MemberLoginRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public MemberLoginRequest(Context ctx, String mobileNo, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "memberLogin");
    params = new Hashtable<String, String>();
    params.put("appId", AppIdHelper.getAppId(ctx));
    params.put("companyKey", builder.getCompanyKey());
    params.put("appName", ctx.getPackageName());
    params.put("os", "1");
    // Hashtable rejects null values, so mobileNo and password must not be null or this constructor
    // throws.
    params.put("mobileNo", mobileNo);
    params.put("password", ParamEncoder.encodePassword(password));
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
