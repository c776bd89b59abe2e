/*
 * Shows one coupon passed in the intent and lets the member redeem it. onCreate reads the
 * memberEvent extra and either a store extra or separate colour, logo and store id extras, colours
 * and fills the card, and enables the use button only when the coupon status is not 9 and Wi-Fi is
 * on. useCoupon sends a CouponRedeemRequest whose reply RedeemResponseListener parses as a number:
 * a positive value marks the coupon redeemed and offers sharing, anything else becomes an error
 * message. Back returns to StoreDetailActivity when a store was given.
 */
package com.meldaro.mobile.zanlife.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;
import com.meldaro.mobile.zanlife.request.CouponRedeemRequest;
import com.meldaro.mobile.zanlife.view.RoundedImageView;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

public class CouponDetailActivity extends BaseActivity {
	private TextView eventLabelView;
	private View couponInfoView;
	private RoundedImageView logoView;
	private NetworkImageView eventImageView;
	private TextView eventNameView;
	private TextView eventDurationLabelView;
	private TextView eventDurationView;
	private TextView eventBriefView;
	private TextView eventDetailLabelView;
	private TextView eventDetailView;
	/**
	 * Package-private, like store, because the static nested listeners read them through their
	 * activity field.
	 */
	TextView redeemedView;
	private View useCouponView;
	private ImageLoader imageLoader;

	private int themeColor;
	private String logoUrl;
	private int bgColor;
	private int textColor;
	SimpleStore store;
	private MemberEvent memberEvent;
	private int storeId;

	private boolean wifiHintPending;

	private LayoutTransition layoutTransition;

	/**
	 * Created at field initialisation, so it points at this activity instance.
	 */
	Response.Listener<String> useCouponListener = new RedeemResponseListener(this);

	/**
	 * When a store came in the intent, a fresh StoreDetailActivity for it is started and this
	 * screen finishes, instead of plain back navigation.
	 */
	@Override
	public void onBackPressed() {
		if (store != null) {
			Intent intent = new Intent(this, StoreDetailActivity.class);
			intent.putExtra("store", store);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_detail);
		imageLoader = ImageLoaderProvider.getInstance(this).getImageLoader();

		eventLabelView = (TextView) findViewById(R.id.eventLabelTextView);
		couponInfoView =  findViewById(R.id.couponInfoView);
		logoView = (RoundedImageView) findViewById(R.id.logoImgView);
		eventImageView = (NetworkImageView) findViewById(R.id.eventImgView);
		eventNameView = (TextView) findViewById(R.id.eventNameTextView);
		eventDurationLabelView = (TextView) findViewById(R.id.eventDurationLabelTextView);
		eventDurationView = (TextView) findViewById(R.id.eventDurationTextView);
		eventBriefView = (TextView) findViewById(R.id.eventBriefTextView);
		eventDetailLabelView = (TextView) findViewById(R.id.eventDetailLabelTextView);
		eventDetailView = (TextView) findViewById(R.id.eventDetailTextView);
		redeemedView = (TextView) findViewById(R.id.redeemedTextView);
		useCouponView =  findViewById(R.id.useCouponView);

		Intent intent = getIntent();
		// memberEvent is dereferenced below without a null check, so callers must supply it.
		memberEvent = (MemberEvent) intent.getSerializableExtra("memberEvent");
		store = (SimpleStore) intent.getSerializableExtra("store");
		// With a store, colour, logo and id all come from it; without one they come from separate
		// extras, defaulting to white, no logo and store id 0.
		if (store != null) {
			themeColor = DisplayUtils.getThemeColor(this, store.storeId,
					store.themeColor);
			logoUrl = store.logo;
			storeId = store.storeId;
		} else {
			themeColor = intent.getIntExtra("defaultColor", Color.WHITE);
			logoUrl = intent.getStringExtra("storeLogoUrl");
			storeId = intent.getIntExtra("storeId", 0);
		}

		// The card background starts as the theme colour and is replaced only by a string
		// Color.parseColor accepts; an unparsable value throws, is swallowed, and the default
		// stays. Text colour works the same way, starting from the white resource.
		bgColor = themeColor;
		if (!TextUtils.isEmpty(memberEvent.bgColor)) {
			try {
				bgColor = Color.parseColor(memberEvent.bgColor);
			} catch (Exception ignore) {
			}
		}
		textColor = getResources().getColor(R.color.white);
		if (!TextUtils.isEmpty(memberEvent.textColor)) {
			try {
				textColor = Color.parseColor(memberEvent.textColor);
			} catch (Exception ignore) {
			}
		}

		eventLabelView.setTextColor(themeColor);
		eventNameView.setTextColor(textColor);
		eventDurationLabelView.setTextColor(textColor);
		eventDurationView.setTextColor(textColor);
		eventBriefView.setTextColor(textColor);
		eventDetailLabelView.setTextColor(textColor);
		eventDetailView.setTextColor(textColor);

		PaintDrawable bgDrawable = new PaintDrawable(bgColor);
		bgDrawable.setCornerRadius(JsonMapper.dpToPx(this, 10.0F));
		couponInfoView.setBackgroundDrawable(bgDrawable);

		// Without a logo URL the logo view is left untouched.
		if (!TextUtils.isEmpty(logoUrl)) {
			ImageUrlBuilder builder = ImageUrlBuilder.getInstance(this);
			logoView.setImageUrl(builder.getImageUrl(logoUrl), imageLoader);
		}
		int screenWidth = DisplayUtils.getScreenWidth(this);
		// 200 is used when the screen width is not known; otherwise a 1080-pixel-wide screen, for
		// example, gives 1080 * 2 / 3 = 720 pixels.
		int height = 200;
		if (screenWidth > 0) {
			// imageHeight = width * 2/3
			height = screenWidth * 2 / 3;
		}
		eventImageView.getLayoutParams().height = height;
		eventImageView.setImageUrl(ImageUrlBuilder.getInstance(this).getImageUrl(
				memberEvent.detailPic), imageLoader);
		eventNameView.setText(memberEvent.name);
		// onlyShowDate equal to 1 is passed as true; any other value as false.
		eventDurationView
				.setText(JsonMapper.formatDuration(memberEvent.startTime, memberEvent.endTime, memberEvent.onlyShowDate == 1));
		eventBriefView.setText(memberEvent.brief);
		eventDetailView.setText(memberEvent.detail);

		// LayoutTransition and ObjectAnimator need API 11.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			layoutTransition = new LayoutTransition();

			//parent layout
			ViewGroup root = (ViewGroup) findViewById(R.id.couponDetailView);
			root.setLayoutTransition(layoutTransition);

			// Scales both axes from 5 down to 0.5 and back to 1, over the transition's own
			// appearing duration, and is installed as the appearing animator of the coupon detail
			// root.
			ObjectAnimator appear = ObjectAnimator
					.ofPropertyValuesHolder(
							this,
							PropertyValuesHolder
									.ofFloat("scaleX", 5, 0.5f, 1),
							PropertyValuesHolder.ofFloat("scaleY", 5,
									0.5f, 1)).setDuration(
							layoutTransition.getDuration(LayoutTransition.APPEARING));

			appear.setStartDelay(0);
			layoutTransition.setAnimator(LayoutTransition.APPEARING,
					appear);

			appear.addListener(new ScaleResetListener());
		}

		// Disabled by default; only the Wi-Fi-on branch turns it on, so a status of 9 or Wi-Fi
		// being off leaves the button unusable.
		useCouponView.setEnabled(false);
		if (memberEvent.status == 9) {
			redeemedView.setVisibility(View.VISIBLE);
		} else {
			// A Wi-Fi scan is started before the button is enabled; with Wi-Fi off the button
			// stays disabled and a hint is queued for onResume.
			if (((WifiManager) getSystemService(Context.WIFI_SERVICE))
					.isWifiEnabled()) {
				((WifiManager) getSystemService(Context.WIFI_SERVICE))
						.startScan();
				useCouponView.setEnabled(true);
			} else {
				// Nothing in this class clears the flag, so the hint toast appears on each resume
				// after this.
				wifiHintPending = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (wifiHintPending) {
			showToast(R.string.request_wifi_hint);
		}
	}

	/**
	 * With a member id above 0 the button is disabled first, so a second tap cannot send a
	 * duplicate request while this one is pending. Otherwise a message is shown whose OK button
	 * opens LoginActivity.
	 */
	public void useCoupon(View v) {
		if (ImageUrlBuilder.getInstance(this).getMemberId() > 0) {
			useCouponView.setEnabled(false);
			showProgress(R.string.processing);
			new CouponRedeemRequest(this, storeId, memberEvent.eventId,
					useCouponListener, errorListener).send();
		} else {
			showMessage(R.string.member_login_confirm,
					new LoginPromptListener(this));
		}
	}

	/**
	 * The progress dialog is dismissed before parsing, so it closes on every outcome, including a
	 * parse failure.
	 */
	static final class RedeemResponseListener implements Response.Listener<String> {
		final CouponDetailActivity activity;

		RedeemResponseListener(CouponDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onResponse(String response) {
			try {
				this.activity.dismissProgress();
			
				// A non-numeric body throws NumberFormatException, which is caught below and handled
				// as a failed request.
				long result = Long.parseLong(response);
				if (result > 0) {
					this.activity.redeemedView.setVisibility(View.VISIBLE);
					// The share listener gets this response listener and reaches the activity
					// through it.
					this.activity.showRedeemPrompt(new ShareCouponListener(
							this));
				} else {
					String errMsg = null;
					// The long is narrowed to int for the switch. Codes -1 to -10 and -99 each
					// have their own message; any other non-positive value, for example 0 or -12,
					// gets the Error_11 text.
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
								new CloseListener());
					}
				}
			} catch (Exception ex) {
				// Any exception here, such as a non-numeric body, is reported as a Volley
				// ParseError through the activity's errorListener, which shows the network error
				// toast.
				ex.printStackTrace();
				activity.errorListener.onErrorResponse(new ParseError(ex));
			}
		}
	}

	static final class ShareCouponListener implements
			DialogInterface.OnClickListener {
		final RedeemResponseListener responseListener;

		ShareCouponListener(RedeemResponseListener responseListener) {
			this.responseListener = responseListener;
		}

		/**
		 * The shared text is share_content_coupon filled with the store name when a store was
		 * given, otherwise with the app name.
		 */
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			if (responseListener.activity.store != null) {
				this.responseListener.activity.shareText(responseListener.activity.getString(
						R.string.share_content_coupon,
						responseListener.activity.store.name));
			} else {
				this.responseListener.activity.shareText(responseListener.activity.getString(
						R.string.share_content_coupon,
						responseListener.activity.getString(R.string.app_name)));
			}
		}
	}

	/**
	 * Does nothing on click; the dialog's own button handling closes it.
	 */
	static final class CloseListener implements
			DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
		}
	}

	static final class LoginPromptListener implements
			DialogInterface.OnClickListener {
		final CouponDetailActivity activity;

		LoginPromptListener(CouponDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			// Started for a result with request code 1000, so the reply can be matched by that
			// code.
			activity.startActivityForResult(loginIntent, 1000);
		}
	}

	/**
	 * Once a scale animation ends, the animated view's scale is set back to exactly 1 on both
	 * axes.
	 */
	static final class ScaleResetListener extends AnimatorListenerAdapter {
		@Override
		public final void onAnimationEnd(Animator animation) {
			View target = (View) ((ObjectAnimator) animation).getTarget();
			target.setScaleX(1f);
			target.setScaleY(1f);
		}
	}
}
