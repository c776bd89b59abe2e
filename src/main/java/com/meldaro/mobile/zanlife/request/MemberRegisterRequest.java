/*
 * Registers a member through the "zanlife" API's "memberRegister" endpoint, copying each
 * RegisterForm field into the form body. The password is passed through
 * ParamEncoder.encodePassword, and the other fields, including the verify code, are sent as given.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.Response;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.merchant.startup.ParamEncoder;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.Hashtable;
import java.util.Map;

public final class MemberRegisterRequest extends ApiRequest {

  private String url;

  private Hashtable<String, String> params;

  public MemberRegisterRequest(Context ctx, RegisterForm form, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(ctx, listener, errorListener);
    ImageUrlBuilder builder = ImageUrlBuilder.getInstance(ctx);
    url = builder.getApiUrl("zanlife", "memberRegister");
    params = new Hashtable<String, String>();
    params.put("appId", AppIdHelper.getAppId(ctx));
    params.put("companyKey", builder.getCompanyKey());
    params.put("appName", ctx.getPackageName());
    params.put("os", "1");
    // Hashtable.put throws NullPointerException on a null value, so every form field read below
    // must be set. An optional field still needs a non-null string, such as an empty one.
    params.put("mobileNo", form.mobile);
    params.put("password", ParamEncoder.encodePassword(form.password));
    params.put("code", form.verifyCode);
    params.put("applyName", form.applyName);
    params.put("birthYear", form.birthYear);
    params.put("birthMonth", form.birthMonth);
    params.put("birthDay", form.birthDay);
    params.put("sex", form.sex);
    params.put("promoCode", form.promoCode);
    params.put("storePromoCode", form.storePromoCode);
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
