/*
 * Resets a member's password through the "zanlife" API's "memberResetPwd" endpoint using the
 * mobile number and verification code. It sends only the company key plus these three values, with
 * no app id, package or os.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class MemberResetPwdRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public MemberResetPwdRequest(Context ctx, String mobileNo, String password, String code, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "memberResetPwd");
    params = new Hashtable<String, String>();
    params.put("companyKey", builder.getCompanyKey());
    params.put("mobileNo", mobileNo);
    // The new password goes through encodePassword, the same step used for login and registration.
    params.put("password", ParamEncoder.encodePassword(password));
    params.put("code", code);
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
