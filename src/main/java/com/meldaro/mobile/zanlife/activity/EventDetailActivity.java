/*
 * Read-only counterpart of the coupon screen: it shows one event from the memberEvent extra, with
 * the label and name drawn in the store's theme colour or in the defaultColor extra, and offers no
 * redeem action. Back returns to StoreDetailActivity when the intent carried a store, and
 * otherwise behaves as normal.
 */
package com.meldaro.mobile.zanlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

public class EventDetailActivity extends BaseActivity {
	private TextView eventLabelView;
	private NetworkImageView eventImageView;
	private TextView eventNameView;
	private TextView eventDurationView;
	private TextView eventBriefView;
	private TextView eventDetailView;
	private ImageLoader imageLoader;

	private MemberEvent memberEvent;
	private int themeColor;
	/**
	 * Kept only to rebuild the store screen on back; null when the caller sent no store.
	 */
	private SimpleStore store;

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

		setContentView(R.layout.event_detail);
		imageLoader = ImageLoaderProvider.getInstance(this).getImageLoader();

		eventLabelView = (TextView) findViewById(R.id.eventLabelTextView);
		eventImageView = (NetworkImageView) findViewById(R.id.eventImgView);
		eventNameView = (TextView) findViewById(R.id.eventNameTextView);
		eventDurationView = (TextView) findViewById(R.id.eventDurationTextView);
		eventBriefView = (TextView) findViewById(R.id.eventBriefTextView);
		eventDetailView = (TextView) findViewById(R.id.eventDetailTextView);

		Intent intent = getIntent();
		// memberEvent must be supplied; its fields are read below without a null check.
		memberEvent = (MemberEvent) intent.getSerializableExtra("memberEvent");
		store = (SimpleStore) intent.getSerializableExtra("store");
		if (store != null) {
			themeColor = DisplayUtils.getThemeColor(this, store.storeId,
					store.themeColor);
		} else {
			// Without a store the colour comes from the defaultColor extra, white when that extra
			// is absent.
			themeColor = intent.getIntExtra("defaultColor", Color.WHITE);
		}

		eventLabelView.setTextColor(themeColor);
		eventNameView.setTextColor(themeColor);

		int screenWidth = DisplayUtils.getScreenWidth(this);
		// 200 when the screen width is unknown, otherwise two thirds of it; a 720-pixel-wide
		// screen, for example, gives 480.
		int height = 200;
		if (screenWidth > 0) {
			// imageHeight = width * 2/3
			height = screenWidth * 2 / 3;
		}
		eventImageView.getLayoutParams().height = height;
		eventImageView.setImageUrl(ImageUrlBuilder.getInstance(this).getImageUrl(
				memberEvent.detailPic), imageLoader);
		eventNameView.setText(memberEvent.name);
		eventDurationView
				.setText(JsonMapper.formatDuration(memberEvent.startTime, memberEvent.endTime, memberEvent.onlyShowDate == 1));
		eventBriefView.setText(memberEvent.brief);
		eventDetailView.setText(memberEvent.detail);
	}

}
