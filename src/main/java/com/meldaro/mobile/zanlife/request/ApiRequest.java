/*
 * Base for the app's form POST calls. Each subclass fills in its URL and parameter map, here
 * always in its constructor after calling super. send reads both through getApiMethod and
 * getParams, wraps them in a Volley StringRequest and adds it to the queue from
 * ImageLoaderProvider. The listeners given at construction receive the reply or the error.
 */
package com.meldaro.mobile.zanlife.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;

import java.util.Map;

public abstract class ApiRequest {

  private ImageLoaderProvider queueManager;

  private Response.Listener<String> listener;

  private Response.ErrorListener errorListener;

  protected abstract Map<String, String> getParams();

  protected abstract String getApiMethod();

  protected ApiRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    this.listener = listener;
    this.errorListener = errorListener;
    // All requests go onto the queue held by ImageLoaderProvider.
    queueManager = ImageLoaderProvider.getInstance(context);
  }

  public final void send() {
    // Both are read only when send runs, so a subclass must have set them by then. The map is
    // captured once for this request.
    final String url = getApiMethod();
    final Map<String, String> params = getParams();
    // Overriding getParams is how Volley gets the form body for this POST.
    StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {

      @Override
      protected final Map<String, String> getParams() {
        return params;
      }
    };
    // 2500 ms timeout, one retry, backoff multiplier 1.0, so the retry waits 5000 ms.
    request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    queueManager.getRequestQueue().add(request);
  }
}
