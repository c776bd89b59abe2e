/*
 * Fetches one near-field message through the "nf" API's "getNearfieldMsgById" endpoint. The
 * message id, current store id and app id go through ParamEncoder.encode. No error listener is
 * passed.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.Hashtable;
import java.util.Map;

public final class NearfieldMessageRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public NearfieldMessageRequest(Context ctx, int msgId, Response.Listener<String> listener) {
    super(ctx, listener, null);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("nf", "getNearfieldMsgById");
    params = new Hashtable<String, String>();
    params.put("encMsgId", ParamEncoder.encode(String.valueOf(msgId)));
    // When ImageUrlBuilder has no current store, store id 0 is encoded and sent in its place.
    SimpleStore store = builder.getCurrentStore();
    params.put("encStoreId", ParamEncoder.encode(String.valueOf(store != null ? store.storeId : 0)));
    params.put("appName", ctx.getPackageName());
    params.put("deviceType", "1");
    params.put("encAppId", ParamEncoder.encode(AppIdHelper.getAppId(ctx)));
    // salesMode is added only in sales mode and is otherwise left out.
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
