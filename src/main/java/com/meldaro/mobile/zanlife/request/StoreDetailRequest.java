/*
 * Fetches one store's details through the "zanlife" API's "storeById" endpoint. The store id is
 * passed through ParamEncoder.encode, and the request carries only that id plus a salesMode flag.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class StoreDetailRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public StoreDetailRequest(Context context, int storeId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(context, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(context);
    url = builder.getApiUrl("zanlife", "storeById");
    params = new Hashtable<String, String>();
    params.put("encStoreId", ParamEncoder.encode(String.valueOf(storeId)));
    // The flag is present only in sales mode, so outside it the body holds just encStoreId.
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
