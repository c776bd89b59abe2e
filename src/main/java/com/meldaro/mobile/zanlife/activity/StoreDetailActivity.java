/*
 * Shows one store's detail screen from a SimpleStore passed in the launching intent. onCreate
 * binds the views, paints the store's theme colour over them, fills or hides each info row, sizes
 * the product strip and, on newer platforms, sets up the expand and collapse animations. Each
 * onResume requests the store's member events, and memberEventsListener sizes and fills the event
 * pager, restoring the page that was last selected. Click handlers that the layout names open the
 * phone dialer, the map, the website, a more menu and the config screen. Back always routes
 * through MainActivity when the screen was not opened from it.
 */
package com.meldaro.mobile.zanlife.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.adapter.BannerPagerAdapter;
import com.meldaro.mobile.zanlife.adapter.EventPagerAdapter;
import com.meldaro.mobile.zanlife.adapter.ProductPicAdapter;
import com.meldaro.mobile.zanlife.helper.AnimationFactory;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.request.MemberEventListRequest;
import com.meldaro.mobile.zanlife.view.HorizontalListView;
import com.meldaro.mobile.zanlife.view.RoundedImageView;
import com.meldaro.mobile.zanlife.vo.MemberEvent;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import org.codehaus.jackson.map.type.CollectionType;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailActivity extends GalleryActivity {

	private TextView storeNameText;
	private ImageView forwardImage;
	private ImageView moreImage;
	private RoundedImageView logoImage;
	private ImageView dropdownImage;
	private TextView addressText;
	private ImageView locationImage;
	private TextView telText;
	private ImageView callImage;
	private TextView noteText;
	private View storeInfoView;
	private TextView storeIntroLabel;
	private TextView storeIntroText;
	private ImageView noteImage;
	private TextView newCouponText;
	private HorizontalListView productGallery;

	ScrollView mainScroll;
	
	View memberEventView;
	
	ViewPager memberEventPager;
	ImageView leftIconImage;
	ImageView rightIconImage;

	private View coverView;
	private View moreFloatView;

	/**
	 * True while the collapsible info panel is shown; switchStoreInfo flips it on each tap, and it
	 * starts false.
	 */
	private boolean storeInfoExpanded;

	SimpleStore store;
	int themeColor;

	List<MemberEvent> memberEvents;
	/**
	 * Number of member events from the latest response; the page listener uses it to hide the
	 * right arrow on the last page.
	 */
	int memberEventCount;
	/**
	 * Last selected event page, kept across onResume reloads so the pager can return to the same
	 * event after new data arrives.
	 */
	int memberEventIndex;
	
	private ImageLoader imageLoader;
	
	/**
	 * Set from the intent; onBackPressed uses it to decide whether MainActivity must be started
	 * before this screen closes.
	 */
	private boolean fromMainActivity;

	private LayoutTransition layoutTransition;

	private TextView storeProductLabel;

	private View productLayout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);

		this.imageLoader = ImageLoaderProvider.getInstance(this).getImageLoader();

		storeNameText = (TextView) findViewById(R.id.storeNameTextView);
		forwardImage = (ImageView) findViewById(R.id.forwardImgView);
		moreImage = (ImageView) findViewById(R.id.moreImgView);
		logoImage = (RoundedImageView) findViewById(R.id.logoImgView);
		dropdownImage = (ImageView) findViewById(R.id.dropdownImgView);
		addressText = (TextView) findViewById(R.id.addressTextView);
		locationImage = (ImageView) findViewById(R.id.locationImgView);
		telText = (TextView) findViewById(R.id.telTextView);
		callImage = (ImageView) findViewById(R.id.callImgView);
		noteText = (TextView) findViewById(R.id.noteTextView);
		storeInfoView = findViewById(R.id.storeInfoView);
		storeIntroLabel = (TextView) findViewById(R.id.storeIntroLabelTextView);
		storeIntroText = (TextView) findViewById(R.id.storeIntroTextView);
		memberEventPager = (ViewPager) findViewById(R.id.memberEventViewPager);
		leftIconImage = (ImageView) findViewById(R.id.leftIconImgView);
		rightIconImage = (ImageView) findViewById(R.id.rightIconImgView);
		mainScroll = (ScrollView) findViewById(R.id.mainScrollView);
		memberEventView = findViewById(R.id.memberEventView);
		coverView = findViewById(R.id.coverView);
		moreFloatView = findViewById(R.id.moreFloatView);
		newCouponText = (TextView) findViewById(R.id.newCouponTextView);
		noteImage = (ImageView) findViewById(R.id.noteImgView);
		storeProductLabel = (TextView) findViewById(R.id.storeProductLabelTextView);
		productLayout = findViewById(R.id.productLayout);
		productGallery = (HorizontalListView) findViewById(R.id.productGallery);
		
		memberEventPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// The left arrow is hidden on the first page and the right arrow on the last, so
				// each arrow only appears when a page lies in its direction.
				leftIconImage.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				rightIconImage.setVisibility(position == memberEventCount - 1 ? View.GONE : View.VISIBLE);
				memberEventIndex = position;
			}

			@Override
			public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(final int value) {
				
			}
		});
		
		leftIconImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// With no focused child inside the pager, arrowScroll in this direction moves one
				// page back.
				memberEventPager.arrowScroll(View.FOCUS_BACKWARD);
			}
		});
		
		rightIconImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				memberEventPager.arrowScroll(View.FOCUS_FORWARD);
			}
		});
		
		coverView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				hideMoreMenu();
			}
		});

		Intent intent = getIntent();
		store = (SimpleStore) intent.getSerializableExtra("store");
		fromMainActivity = intent.getBooleanExtra("fromMainActivity", false);

		// Every later colour call uses this value, so it is resolved once from the store's id and
		// its stored theme colour.
		themeColor = DisplayUtils.getThemeColor(this, store.storeId, store.themeColor);

		storeNameText.setTextColor(themeColor);
		forwardImage.setBackgroundColor(themeColor);
		moreImage.setBackgroundColor(themeColor);
		dropdownImage.setBackgroundColor(themeColor);
		locationImage.setBackgroundColor(themeColor);
		callImage.setBackgroundColor(themeColor);
		storeIntroLabel.setTextColor(themeColor);
		newCouponText.setTextColor(themeColor);
		noteImage.setBackgroundColor(themeColor);
		storeProductLabel.setTextColor(themeColor);
		
		// Each picture reference becomes a full image URL, and the list goes to the banner pager
		// that GalleryActivity manages; with no list, no adapter is set.
		if (store.picList != null) {
			int n = store.picList.size();

			ArrayList<String> imageUrls = new ArrayList<String>(n);

			ImageUrlBuilder imageUrlBuilder = ImageUrlBuilder.getInstance(this);

			for (int i = 0; i < n; ++i) {
				imageUrls.add(imageUrlBuilder.getImageUrl(store.picList.get(i)));
			}

			setPagerAdapter(new BannerPagerAdapter(this, imageUrls));
		}

		storeNameText.setText(store.name);

		if (!TextUtils.isEmpty(store.logo)) {
			String url = ImageUrlBuilder.getInstance(this).getImageUrl(store.logo);
			logoImage.setImageUrl(url, imageLoader);
		}
		if (!TextUtils.isEmpty(store.address)) {
			addressText.setText(store.address);
		} else {
			((View) addressText.getParent()).setVisibility(View.GONE);
			findViewById(R.id.addressLine).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(store.tel)) {
			telText.setText(store.tel);
		} else {
			((View) telText.getParent()).setVisibility(View.GONE);
			findViewById(R.id.telLine).setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(store.note)) {
			findViewById(R.id.noteLayoutView).setVisibility(View.GONE);
			findViewById(R.id.noteLine).setVisibility(View.GONE);
		} else {
			noteText.setText(store.note);
		}

		storeIntroText.setText(store.intro);
		leftIconImage.setBackgroundColor(themeColor);
		rightIconImage.setBackgroundColor(themeColor);
		
		// The coupon line always shows text, falling back to the default discount string when the
		// store gives none.
		newCouponText.setText(TextUtils.isEmpty(store.discount) ? getString(R.string.default_discount) : store.discount);

		if (store.productPicList != null) {
			final int n = store.productPicList.size();

			if (n > 0) {
				// Sizes are in the units getScreenWidth returns; 30 is the strip's side margin. If
				// the width is not positive, the 70 default is kept.
				int fullWidth = DisplayUtils.getScreenWidth(this) - 30;

				int picWidth = 70;
				
				// At most five product pictures share the available width
				if (fullWidth > 0) {
					int cellCount = n >= 5 ? 5 : n;
					
					// For example, a 1080 screen with 7 pictures gives 1050 / 5 - 10 = 200 per
					// cell, and with 3 pictures it gives 1050 / 3 - 10 = 340.
					picWidth = fullWidth / cellCount - 10;
				}

				ProductPicAdapter productPicAdapter = new ProductPicAdapter(this, picWidth, themeColor, store.productPicList);
				productGallery.setAdapter(productPicAdapter);
				// The strip height is the cell width with a floor of 70, plus 10, so a 200 cell
				// gives 210 and the default gives 80.
				productGallery.getLayoutParams().height = (picWidth >= 70 ? picWidth : 70) + 10;
				productGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						Intent i = new Intent(StoreDetailActivity.this, ProductPicActivity.class);
						i.putExtra("store", store);
						i.putExtra("picIndex", position);
						startActivity(i);
					}
				});
				// The product section only becomes visible when at least one picture exists.
				productLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Property animators and setRotationX/Y need API 11, so older devices toggle the info
		// views without animation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			layoutTransition = new LayoutTransition();
			
			ViewGroup infoViewGroup = (ViewGroup) findViewById(R.id.storeInfoViewGroup);
			infoViewGroup.setLayoutTransition(layoutTransition);

			// The animator is built with a null target because LayoutTransition sets each
			// animating child as the target when it runs.
			ObjectAnimator appearingAnimator = ObjectAnimator.ofFloat(null, "rotationY", 90F, 0F).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
			layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);
			appearingAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					View view = (View) ((ObjectAnimator) animation).getTarget();
					// Rotation is reset at the end so a view that is shown again starts flat; when
					// the event panel appears, the scroll view jumps to the bottom to bring it
					// into view.
					view.setRotationY(0F);
					if (view == memberEventView) {
						mainScroll.fullScroll(View.FOCUS_DOWN);
					}
				}
			});

			ObjectAnimator disappearingAnimator = ObjectAnimator.ofFloat(null, "rotationX", 0F, 90F).setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
			layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
			disappearingAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					View view = (View) ((ObjectAnimator) animation).getTarget();
					// Without this reset, a view hidden with a 90 degree tilt would stay edge-on
					// and look invisible the next time it is shown.
					view.setRotationX(0F);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Events are fetched again on every resume, so a change made on another screen shows up
		// when the user returns; failures go to errorListener.
		new MemberEventListRequest(this, store.storeId, memberEventsListener, errorListener).send();
	}
	
	/**
	 * Parses the response as a JSON list of MemberEvent. If the list is non-empty, it sizes the
	 * pager, installs an adapter and reveals the panel; an empty list leaves the panel as it was.
	 */
	Response.Listener<String> memberEventsListener = new Response.Listener<String>() {

		@Override
		public void onResponse(final String response) {
			try {
				CollectionType type = JsonMapper.getMapper().getTypeFactory().constructCollectionType(List.class, MemberEvent.class);
				memberEvents = JsonMapper.getMapper().readValue(response, type);
				
				memberEventCount = memberEvents.size();
				
				if (memberEventCount > 0) {
					int eventImageHeight = 0;
					
					int screenWidth = DisplayUtils.getScreenWidth(StoreDetailActivity.this);
					
					// Event picture height is two thirds of the width left after 40dp of padding
					if (screenWidth > 0) {
						// Worked example: a 1080 px screen at density 3 gives 1080 - 120 = 960,
						// then 960 * 2 / 3 = 640 for the picture, and 640 + 315 (105dp) = 955 for
						// the pager height. If the screen width is not positive, eventImageHeight stays
						// 0 and the pager keeps its layout height.
						eventImageHeight = screenWidth - JsonMapper.dpToPx(StoreDetailActivity.this, 40F);
						eventImageHeight = eventImageHeight * 2 / 3;
						int h = eventImageHeight + JsonMapper.dpToPx(StoreDetailActivity.this, 105F);
						memberEventPager.getLayoutParams().height = h;
					}

					EventPagerAdapter pagerAdapter = new EventPagerAdapter(StoreDetailActivity.this, store.storeId, store.logo, themeColor, eventImageHeight, memberEvents);
					memberEventPager.setAdapter(pagerAdapter);
					// With a single event the right arrow is not made visible; the restored page
					// below then decides the arrows through the position handler above.
					if (memberEventCount > 1) {
						rightIconImage.setVisibility(View.VISIBLE);
					}
					if (memberEventIndex < memberEventCount) {
						memberEventPager.setCurrentItem(memberEventIndex);
					}
					memberEventView.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void switchStoreInfo(final View view) {
		if (storeInfoExpanded) {
			// The dropdown arrow turns 180 degrees on expand and back on collapse, matching the
			// panel's state before the flag flips.
			dropdownImage.startAnimation(AnimationFactory.createRotation(180F, 0F));
			storeInfoView.setVisibility(View.GONE);
		} else {
			dropdownImage.startAnimation(AnimationFactory.createRotation(0F, 180F));
			storeInfoView.setVisibility(View.VISIBLE);
		}

		storeInfoExpanded = !storeInfoExpanded;
	}

	public void doCallPhone(final View view) {
		if (store != null) {
			String tel = store.tel;
			if (!TextUtils.isEmpty(tel)) {
				// Dialing only happens when the store has a non-empty number.
				JsonMapper.doCallPhone(this, tel, R.string.dialNo);
			}
		}
	}

	public void doViewMap(final View view) {
		if (store != null) {
			// The map screen takes a list, so the single store is wrapped in a one-item list, with
			// refresh and detail navigation turned off.
			ArrayList<SimpleStore> storeList = new ArrayList<SimpleStore>(1);
			storeList.add(store);
			Intent intent = new Intent(this, StoreListMapActivity.class);
			intent.putExtra("storeList", storeList);
			intent.putExtra("needRefresh", false);
			intent.putExtra("needViewDetail", false);
			startActivity(intent);
		}
	}

	public void fowardWebSite(final View view) {
		if (store == null || TextUtils.isEmpty(store.webSite)) {
			// Without a website, a toast explains that there is no URL instead of opening
			// anything.
			Toast.makeText(this, R.string.no_url_found, Toast.LENGTH_SHORT).show();
		} else {
			try {
				Uri uri = Uri.parse(store.webSite);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				// If parsing the address or starting a viewer throws, a toast reports it and the
				// screen stays put.
				Toast.makeText(this, R.string.url_cannot_open, Toast.LENGTH_SHORT).show();
			}
		}
	 }
	
	public void more(final View view) {
		// The cover view sits behind the menu and catches outside taps, which close the menu;
		// scrolling is turned off while the menu is open.
		coverView.setVisibility(View.VISIBLE);
		moreFloatView.setVisibility(View.VISIBLE);
		mainScroll.setEnabled(false);
	}
	
	/**
	 * Reverses more(): hides the menu and cover and lets the page scroll again.
	 */
	final void hideMoreMenu() {
		moreFloatView.setVisibility(View.GONE);
		coverView.setVisibility(View.GONE);
		mainScroll.setEnabled(true);
	}

	public void recommend(final View view) {
		shareText(getString(R.string.share_content_store, store.name));
	}

	public void config(final View view) {
		Intent intent = new Intent(this, StoreConfigActivity.class);
		intent.putExtra("storeId", store.storeId);
		startActivity(intent);
		// The menu is closed after launch so it is gone when the user returns.
		hideMoreMenu();
	}

	@Override
	public void onBackPressed() {
		if (!fromMainActivity) {
			// When the screen was reached from somewhere other than MainActivity, that screen is
			// started first so back lands on the main screen rather than leaving the app.
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
		// The slide animation runs opposite to a forward navigation, so the screen appears to move
		// back out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
