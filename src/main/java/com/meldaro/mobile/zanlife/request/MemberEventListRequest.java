/*
 * Asks the "zanlife" API's "memberEventListByStore" endpoint for one store's events. Unlike most
 * calls here, the store id is sent as a plain decimal string rather than through ParamEncoder.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class MemberEventListRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public MemberEventListRequest(Context ctx, int storeId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "memberEventListByStore");
    params = new Hashtable<String, String>();
    params.put("companyKey", builder.getCompanyKey());
    // For example, store 7 is sent as storeId=7.
    params.put("storeId", String.valueOf(storeId));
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
