package com.meldaro.mobile.zanlife.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldaro.mobile.zanlife.R;

/**
 * Shared Volley error handler. Whatever the cause, it hides the progress dialog and shows one
 * generic network-error toast.
 */
final class BaseActivity$1 implements Response.ErrorListener {
	final BaseActivity activity;
	
	BaseActivity$1(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onErrorResponse(VolleyError volleyError) {
		activity.dismissProgress();

		activity.showToast(R.string.network_connection_error);

		if (volleyError.networkResponse != null) {
			VolleyError error = volleyError;
			NetworkResponse response = error.networkResponse;
			String errMsg = new StringBuilder("Error Response code: ").append(
					response.statusCode).toString();
		}
	}
}
