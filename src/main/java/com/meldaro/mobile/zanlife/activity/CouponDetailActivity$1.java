package com.meldaro.mobile.zanlife.activity;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.meldaro.mobile.zanlife.R;

/**
 * Handles the redemption response, whose body is a number. A value above 0 means the coupon was
 * redeemed.
 */
final class CouponDetailActivity$1 implements Response.Listener {
	final CouponDetailActivity activity;

	CouponDetailActivity$1(CouponDetailActivity activity) {
		this.activity = activity;
	}

	@Override()
	public final void onResponse(Object value) {
		String response = (String) value;

		try {
			// Progress is dismissed before parsing, so it closes even if the body is not numeric.
			this.activity.dismissProgress();
			
			// A non-numeric body throws NumberFormatException, which is caught below and handled
			// as a failed request.
			long result = Long.parseLong(response);
			if (result > 0) {
				// 0 is View.VISIBLE.
				this.activity.redeemedView.setVisibility(0);
				this.activity.showRedeemPrompt(new CouponDetailActivity$1$1(
						this));
			} else {
				String errMsg = null;
				// -1 to -10 and -99 have their own messages. 0 and every other non-positive value
				// fall to the default.
				switch ((int) result) {
				case -1:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_1);
					break;
				case -2:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_2);
					break;
				case -3:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_3);
					break;
				case -4:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_4);
					break;
				case -5:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_5);
					break;
				case -6:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_6);
					break;
				case -7:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_7);
					break;
				case -8:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_8);
					break;
				case -9:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_9);
					break;
				case -10:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_10);
					break;
				case -99:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_99);
					break;
				default:
					errMsg = activity
							.getString(R.string.CBFMemberUseCoupon_ValidStoreQR_Error_11);
				}

				if (errMsg != null) {
					this.activity.showMessageText(errMsg,
							new CouponDetailActivity$1$2(this));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.errorListener.onErrorResponse(new ParseError(ex));
		}
	}
}
