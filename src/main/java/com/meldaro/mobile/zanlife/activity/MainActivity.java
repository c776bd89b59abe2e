/*
 * Shows a paged list of nearby stores, requested with the stored target location, the sort fields
 * and the search keyword, behind a sliding side menu that opens the map view, the location screen,
 * sharing, clearing of search suggestions and login or logout. Location fixes that move over 20
 * metres, a five-second fallback after the first resume, an OK result from the location screen and
 * the sales-mode toggle all call loadStores(true), which resets the offset and the list.
 * Pull-to-load-more calls loadStores(false). listListener parses each response, appends it to
 * storeList, hands the list to the adapter and moves the offset on by 15. The location client is
 * created in onCreate, started on the first resume and stopped in onDestroy.
 */
package com.meldaro.mobile.zanlife.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.merchant.startup.UpdateChecker;
import com.meldaro.merchant.view.ListViewListener;
import com.meldaro.merchant.view.XListView;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.adapter.StoreListAdapter;
import com.meldaro.mobile.zanlife.menu.SlideMenuFragment;
import com.meldaro.mobile.zanlife.provider.StoreSuggestionProvider;
import com.meldaro.mobile.zanlife.request.StoreListRequest;
import com.meldaro.mobile.zanlife.helper.CoordinateConverter;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.type.CollectionType;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Path of the share image copied out of the assets. It is static, so after one successful copy
	 * later calls and later instances of this activity reuse it; it is reset to null when a copy
	 * fails.
	 */
	private static String shareImagePath;

	/**
	 * Shared holder of the location, member id, sales-mode flag and register-prompt time, read and
	 * written throughout this activity.
	 */
	ImageUrlBuilder settings;

	/**
	 * The confirmation dialog currently up. showConfirmDialog dismisses a showing one before
	 * building the next, and onStop dismisses it.
	 */
	private AlertDialog dialog;

	XListView storeListView;

	/**
	 * All stores loaded for the current query. It is null until the first loadStores call, which
	 * is how the five-second fallback in onResume tells whether a load has begun.
	 */
	ArrayList<SimpleStore> storeList;

	StoreListAdapter storeAdapter;

	protected String keyword;

	private SearchView searchView;

	/**
	 * Time of the previous tap on the sales-mode trigger, in milliseconds. It starts at 0, so the
	 * first tap always counts as after a gap.
	 */
	private long lastTapTime;

	/**
	 * Number of quick taps after the first in the current run; a gap over one second resets it to
	 * 0.
	 */
	private int salesTapCount;

	/**
	 * Index of the first store of the next page. A request asks for pageOffset up to pageOffset +
	 * 15, and each parsed response adds 15.
	 */
	int pageOffset;

	SlidingMenu slidingMenu;

	private SlideMenuFragment menuFragment;

	/**
	 * Set at the end of onCreate so that only the first onResume starts the location client, shows
	 * loading and asks the one-time question, then cleared there.
	 */
	protected boolean firstResume;

	/**
	 * True when Wi-Fi was off in onCreate. The first onResume then asks to turn it on instead of
	 * showing the register prompt.
	 */
	boolean wifiEnableNeeded;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = ImageUrlBuilder.getInstance(this);

		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		// A cached fix from the client, when there is one, is stored before any load; with none,
		// the stored location is left as it was.
		BDLocation lastLoc = locationClient.getLastKnownLocation();
		if (lastLoc != null) {
			settings.setLocation(lastLoc);
		}

		setContentView(R.layout.main);

		storeListView = (XListView) findViewById(R.id.listView);
		// Load-more stays off until a response returns a full page of 15 and the list holds fewer
		// than 200 stores.
		storeListView.setLoadMoreEnabled(false);
		storeListView.setListViewListener(new ListViewListener() {

			@Override
			public void onRefresh() {
				loadStores(true);
			}

			@Override
			public void onLoadMore() {
				loadStores(false);
			}
		});
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				SimpleStore store = (SimpleStore) parent.getItemAtPosition(position);
				if (store != null) {
					Intent intent = new Intent(MainActivity.this, StoreDetailActivity.class);
					intent.putExtra("store", store);
					intent.putExtra("fromMainActivity", true);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		// Items are sized to the screen width less the list's left and right padding; a 1080-pixel
		// screen with 16 pixels each side gives 1048. A non-positive screen width leaves 0 for the
		// adapter.
		int screenWidth = DisplayUtils.getScreenWidth(this);
		int itemWidth = 0;
		if (screenWidth > 0) {
			itemWidth = screenWidth - storeListView.getPaddingLeft() - storeListView.getPaddingRight();
		}
		storeAdapter = new StoreListAdapter(this, itemWidth);
		storeListView.setAdapter(storeAdapter);

		// set the Behind View
		setBehindContentView(getLayoutInflater().inflate(R.layout.slide_menu_frame, null));
		// On a fresh start the menu fragment is created and added here. After a state restore, the
		// fragment already in menu_frame is looked up instead of adding a second one.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			menuFragment = new SlideMenuFragment() {

				@Override
				public void openMapMode() {
					Intent intent = new Intent(MainActivity.this, StoreListMapActivity.class);
					// Passes the stores loaded so far, which is null if no load has started yet.
					intent.putExtra("storeList", MainActivity.this.storeList);
					startActivity(intent);
				}

				@Override
				public void setCity() {
					// Request code 1: onActivityResult reloads the list from offset 0 when this
					// screen returns RESULT_OK.
					MainActivity.this.startActivityForResult(new Intent(MainActivity.this, SetLocationTargetActivity.class), 1);
				}

				@Override
				public void share() {
					MainActivity.this.shareContent(getString(R.string.share_content_main));
				}

				@Override
				public void clearSuggestions() {
					showConfirmDialog(R.string.confirm_clear_store_suggestions, R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MainActivity.this, StoreSuggestionProvider.AUTHORITY, StoreSuggestionProvider.MODE);
							suggestions.clearHistory();
							Toast.makeText(MainActivity.this, R.string.clear_done, Toast.LENGTH_SHORT).show();
						}
					}, R.string.no, null);
				}

				@Override
				public void onMemberClick() {
					// A member id above 0 means logged in, and setting it to 0 logs out. Request
					// code 1000 gets no handling in onActivityResult.
					if (settings.getMemberId() > 0) {
						settings.setMemberId(0L);
						showToast(R.string.logout_done);
					} else {
						startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1000);
					}
				}

				@Override
				public boolean isLoggedIn() {
					if (settings.getMemberId() > 0) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public void closeMenu() {
					// toggle() would also open a closed menu, so it is called only while the menu
					// shows.
					if (slidingMenu.isMenuShowing()) {
						slidingMenu.toggle();
					}
				}
			};
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			menuFragment = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		// customize the SlidingMenu
		slidingMenu = getSlidingMenu();
		slidingMenu.useDefaultShadowWidth();
		slidingMenu.setShadowDrawable(R.drawable.sm_shadow);
		slidingMenu.useDefaultBehindOffset();
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setMode(2);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi on, a scan starts now; with it off, the flag defers the enable question to
		// the first onResume.
		if (!wifiManager.isWifiEnabled()) {
			wifiEnableNeeded = true;
		} else {
			wifiManager.startScan();
		}

		UpdateChecker updateChecker = new UpdateChecker(this);
		updateChecker.checkForUpdate();
		firstResume = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK reloads; any other result is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			loadStores(true);
		}
	}

	public void backBtnClick(View view) {
		onBackPressed();
	}

	public void menuBtnOnClick(View view) {
		slidingMenu.toggle();
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// Above GINGERBREAD_MR1, Back first collapses an expanded search view and leaves the
		// screen only otherwise.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (searchView != null && !searchView.isIconified()) {
				searchView.setIconified(true);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			// The client started on the first resume is stopped only here.
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Later resumes skip this block and only request a fresh fix.
		if (firstResume) {
			locationClient.start();
			showLoading();
			// Fallback for when no location callback has started a load within 5 seconds. It
			// loads with whatever target location is stored.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (storeList == null) {
						loadStores(true);
					}
				}
			}, 5000);
			// At most one of the two questions is asked: the Wi-Fi question when needed, otherwise
			// the register prompt.
			if (wifiEnableNeeded) {
				showConfirmDialog(R.string.request_wifi_enable, R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						wifiEnableNeeded = false;
					}
				}, R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						wifiManager.setWifiEnabled(true);
						wifiEnableNeeded = false;
					}
				});
			} else {
				// A prompt time of 0 means neither register answer was given yet, and either
				// button records one. Closing the cancelable dialog with Back records nothing, so
				// the prompt comes back on the next first resume.
				if (settings.getRegisterPromptTime() == 0) {
					showConfirmDialog(R.string.promo_register_msg, R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							settings.markRegisterPrompted();
							startActivity(new Intent(MainActivity.this, RegisterActivity.class));
						}

					}, R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							settings.markRegisterPrompted();
						}
					});

				}
			}
			firstResume = false;
		}

		// Each resume asks for a new fix, and onReceiveLocation reloads only if it lies over 20
		// metres from the stored one.
		locationClient.requestLocation();

	}

	@Override
	protected void onStop() {
		// Dialogs are closed when the screen is hidden and are not asked again, since firstResume
		// is already false.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dismissLoading();
		super.onStop();
	}

	// Every ninth tap in quick succession (at most one second apart) toggles sales mode.
	public void openSalesMode(View view) {
		// Trace: the first tap follows a gap from 0, so the count is set to 0. Each later tap
		// within a second adds one, so the tenth tap of a quick run reaches 9 and toggles, and the
		// nineteenth reaches 18 and toggles back. A pause over one second starts the run again.
		long previousTapTime = lastTapTime;
		lastTapTime = System.currentTimeMillis();
		if (lastTapTime - previousTapTime > 1000) {
			salesTapCount = 0;
		} else {
			salesTapCount++;
			if (salesTapCount % 9 == 0) {
				boolean isSales = settings.isSalesMode();
				int msg = isSales ? R.string.closed_sales_mode : R.string.opened_sales_mode;
				settings.setSalesMode(!isSales);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				loadStores(true);
			}
		}
	}

	public void searchBtnOnClick(View view) {
		onSearchRequested();
	}

	/**
	 * needClear starts a new query from offset 0 with an empty list and shows loading unless it is
	 * already up; false asks for the page after the stores already held. The range sent is
	 * pageOffset to pageOffset + 15, for example 30 to 45 for the third page.
	 */
	protected final void loadStores(boolean needClear) {
		if (needClear) {
			pageOffset = 0;
			storeList = new ArrayList<SimpleStore>();
			boolean dialogShowing = loadingDialog != null && loadingDialog.isShowing();
			if (!dialogShowing) {
				showLoading();
			}
		}
		StoreListRequest request = new StoreListRequest(this, ImageUrlBuilder.getInstance(this).getTargetLocation(), sortType, sortOrder, pageOffset, pageOffset + 15, keyword, listListener, errorListener);
		request.send();
	}

	Response.Listener<String> listListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String directJson) {
			dismissLoading();
			try {
				CollectionType typeRef = JsonMapper.getMapper().getTypeFactory().constructCollectionType(List.class, SimpleStore.class);
				List<SimpleStore> pageStores = JsonMapper.getMapper().readValue(directJson, typeRef);
				// The no-data toast appears only for an empty first page; an empty later page just
				// ends paging.
				if (pageOffset == 0 && pageStores.size() == 0) {
					Toast.makeText(MainActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
				// A parse failure skips all of this. The list and the offset are then left as they
				// were, and the failure is handled as a failed request.
				storeList.addAll(pageStores);
				storeAdapter.setItems(storeList);
				if (storeList.size() == 0) {
					// With nothing loaded, the list is scrolled back to the first row below the
					// header.
					storeListView.setSelectionAfterHeaderView();
				}
				updateListHeader();
				// The offset moves by a full page even when fewer than 15 stores came back.
				pageOffset += 15;
				// Example: after 13 full pages the list holds 195, so load-more stays on. The
				// fourteenth page brings it to 210 and turns it off.
				if (pageStores.size() >= 15 && storeList.size() < 200) {
					storeListView.setLoadMoreEnabled(true);
				} else {
					storeListView.setLoadMoreEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure takes the error path, so the loading dialog and the refresh
				// indicators are cleared and the error toast is shown.
				errorListener.onErrorResponse(new ParseError(e));
			}
		}
	};

	BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Location lastUpdate = CoordinateConverter.toLocation(settings.getLastLocation());
			// The fix is stored and the list reloaded when no location was stored or the new fix
			// lies more than 20 metres away; smaller moves leave both unchanged.
			if (lastUpdate == null || lastUpdate.distanceTo(CoordinateConverter.toLocation(location)) > 20) {
				settings.setLocation(location);
				loadStores(true);
			}
		}
	};

	private LocationClient locationClient;

	private GeofenceClient.OnAddBDGeofencesResultListener geofenceListener = new GeofenceClient.OnAddBDGeofencesResultListener() {

		@Override
		public void onAddBDGeofencesResult(int resultCode, String message) {
			// the result text is built but not used
			new StringBuilder().append(resultCode).append(":").append(message).toString();
		}
	};

	private ProgressDialog loadingDialog;

	/**
	 * A showing dialog is dismissed first so that only one is up, and nothing is shown while the
	 * activity is finishing. The dialog is indeterminate and can be cancelled with Back.
	 */
	private void showLoading() {
		dismissLoading();
		if (!isFinishing()) {
			loadingDialog = ProgressDialog.show(this, "", getResources().getText(R.string.loading), true, true);
		}
	}

	protected final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators and stamps the header time; it
	 * runs on success and on error alike.
	 */
	protected final void updateListHeader() {
		storeListView.stopRefresh();
		storeListView.stopLoadMore();
		storeListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
	}

	protected final void showToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A label whose text is empty gets no button. A null listener still gives a button, which just
	 * closes the dialog. The result is kept in dialog so that onStop and the next call can dismiss
	 * it.
	 */
	protected final void showConfirmDialog(int msgId, int okLabel, DialogInterface.OnClickListener okListener, int cancelLabel, DialogInterface.OnClickListener cancelListener) {
		String dialogMsg = getResources().getString(msgId);
		String okStr = getResources().getString(okLabel);
		String cancelStr = getResources().getString(cancelLabel);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_title);
			builder.setMessage(dialogMsg);
			builder.setCancelable(true);
			if (!TextUtils.isEmpty(okStr)) {
				builder.setPositiveButton(okStr, okListener);
			}
			if (!TextUtils.isEmpty(cancelStr)) {
				builder.setNegativeButton(cancelStr, cancelListener);
			}
			dialog = builder.show();
		}
	}

	protected final void shareContent(String contentTxt) {
		OnekeyShare onekeyShare = new OnekeyShare();
		onekeyShare.disableSSOWhenAuthorize();
		onekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		onekeyShare.setTitle(getString(R.string.app_name));
		onekeyShare.setText(contentTxt);
		// prepareShareImage returns null when the copy fails, and that null is passed on.
		onekeyShare.setImagePath(prepareShareImage());
		onekeyShare.setUrl("http://apps.example/appsmgr/download/116");
		onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// For the platform with id 2 the text is moved into the title and the text is
				// cleared; every other platform gets the content unchanged.
				if (platform.getId() == 2) {
					paramsToShare.setTitle(paramsToShare.getText());
					paramsToShare.setText("");
				}
			}
		});
		onekeyShare.show(this);
	}

	/**
	 * Returns the cached path when there is one. Otherwise it targets share.jpg on mounted
	 * external storage, or in the app's files directory if that storage is not mounted, writes the
	 * share.jpg asset there as a JPEG at quality 100 if the file is absent, and caches the path.
	 * An existing file is reused as it is.
	 */
	private String prepareShareImage() {
		String shareImgPath = null;
		try {
			if (shareImagePath != null) {
				shareImgPath = shareImagePath;
			} else {
				shareImgPath = ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) ? Environment.getExternalStorageDirectory().getAbsolutePath() : getApplication().getFilesDir().getAbsolutePath()) + "/share.jpg";
				File imageFile = new File(shareImgPath);
				if (!imageFile.exists()) {
					// The file is created before the copy, so a failure after this point leaves a
					// file, which the catch block removes.
					imageFile.createNewFile();
					InputStream assetStream = getAssets().open("share.jpg");
					Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
					assetStream.close();
					FileOutputStream fos = new FileOutputStream(imageFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				}
				shareImagePath = shareImgPath;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// A half-written copy is removed, so the next call copies the asset again.
			if (shareImgPath != null) {
				new File(shareImgPath).delete();
			}
			shareImagePath = null;
			shareImgPath = null;
		}
		return shareImgPath;
	}

	/**
	 * Sort field and direction sent with every store request.
	 */
	protected int sortType;

	protected int sortOrder;

	/**
	 * Handles network failures and the parse failures passed on from listListener. The list,
	 * offset and load-more state stay as they were, so a later refresh or load-more asks for the
	 * same page again.
	 */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoading();
			updateListHeader();
			showToast(R.string.network_connection_error);
			// A status code is logged only when the server answered; a timeout or no connection
			// gives no networkResponse.
			if (error.networkResponse != null) {
				Log.w("MainActivity", "Error Response code: " + error.networkResponse.statusCode);
			}
		}
	};
}
