/*
 * Requests a page of stores through the "zanlife" API's "storeList" endpoint. It always sends
 * area, type and index range, and adds the keyword, base position and sales flag only when they
 * apply.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.baidu.mapapi.model.LatLng;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class StoreListRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public StoreListRequest(Context ctx, LatLng latLng, int areaId, int typeId, int start, int end, String keyword, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "storeList");
    params = new Hashtable<String, String>();
    params.put("companyKey", builder.getCompanyKey());
    params.put("areaId", String.valueOf(areaId));
    params.put("typeId", String.valueOf(typeId));
    // The page is bounded by startIndex and endIndex as given, for example start 0 and end 19 are
    // sent as "0" and "19".
    params.put("startIndex", String.valueOf(start));
    params.put("endIndex", String.valueOf(end));

    if (builder.isSalesMode()) {
      params.put("salesMode", "1");
    }
    // A null or empty keyword is left out, so the list is not filtered by text.
    if (!TextUtils.isEmpty(keyword)) {
      params.put("keyword", keyword);
    }

    // The base coordinates are sent only when a position is given.
    if (latLng != null) {
      params.put("baseLat", String.valueOf(latLng.latitude));
      params.put("baseLon", String.valueOf(latLng.longitude));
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
