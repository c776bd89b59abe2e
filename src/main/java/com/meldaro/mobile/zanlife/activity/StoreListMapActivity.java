/*
 * Shows stores as markers on a Baidu map, backed by storesById. Stores come from the "storeList"
 * extra and, when needRefresh is set, from a StoreListRequest sent each time the map stops moving.
 * Both paths add to the table and then run StoreClusterTask. A marker tap looks up its store by
 * the "storeId" in the marker's extra info and opens StoreDetailActivity. The map is centred once
 * after the first layout: on the middle of the given stores, or otherwise on ImageUrlBuilder's
 * target location.
 */
package com.meldaro.mobile.zanlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.request.StoreListRequest;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.Hashtable;
import java.util.List;

/**
 * Shows stores as map markers, thinned by zoom. Extras: "storeList" (the stores to show),
 * "needRefresh" (load the stores around the centre whenever the map stops moving) and
 * "needViewDetail" (a marker tap opens the store page); both default to true.
 */
public class StoreListMapActivity extends BaseActivity {
	BaiduMap baiduMap;

	/**
	 * Every store known to the map; StoreClusterTask picks the markers from these.
	 */
	Hashtable<Integer, SimpleStore> storesById = new Hashtable<Integer, SimpleStore>();

	/**
	 * Screen size in pixels, read from the display metrics in onCreate.
	 */
	int screenWidth;
	int screenHeight;

	private boolean needRefresh;
	private boolean needViewDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_list_map);
		MapView mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		Intent intent = getIntent();
		needRefresh = intent.getBooleanExtra("needRefresh", true);
		needViewDetail = intent.getBooleanExtra("needViewDetail", true);
		@SuppressWarnings("unchecked")
		List<SimpleStore> stores = (List<SimpleStore>) intent.getSerializableExtra("storeList");
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		LatLng target = ImageUrlBuilder.getInstance(this).getTargetLocation();
		// A missing or empty list keeps ImageUrlBuilder's target as the centre.
		if (stores != null && stores.size() > 0) {
			addStores(stores);
			for (SimpleStore store : stores) {
				// The bounds grow to cover every store, and their centre becomes the starting
				// point. For example, stores at latitudes 30 and 32 give latitude 31.
				boundsBuilder.include(new LatLng(store.lat, store.lon));
			}
			target = boundsBuilder.build().getCenter();
		}

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				if (needRefresh) {
					// Sent every time the map stops. Responses only add to storesById and never
					// remove stores that have moved out of view.
					new StoreListRequest(StoreListMapActivity.this, status.target, 0, 0, 0, 15, null,
							storesListener, errorListener).send();
				}
				// Re-clusters right away from the stores already known, without waiting for the
				// request. Its response clusters again.
				new StoreClusterTask(StoreListMapActivity.this, null).execute();
			}
		});
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Every marker needs an extra-info Bundle, because getExtraInfo is read without a
				// null check. An unknown id gives null.
				SimpleStore store = storesById.get(marker.getExtraInfo().getInt("storeId"));
				if (!needViewDetail || store == null) {
					// Returning false leaves the tap to the map's default handling.
					return false;
				}
				Intent detail = new Intent(StoreListMapActivity.this, StoreDetailActivity.class);
				detail.putExtra("store", store);
				detail.putExtra("fromMainActivity", true);
				startActivity(detail);
				return true;
			}
		});
		final LatLng centre = target;
		// Null only when there are no stores and no target location. The map then keeps its
		// default view.
		if (centre != null) {
			// After the first layout, so the markers are placed on a map of its real size.
			mapView.post(new Runnable() {
				@Override
				public void run() {
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre, 15));
				}
			});
		}
	}

	final void addStores(List<SimpleStore> stores) {
		for (SimpleStore store : stores) {
			// Keyed by storeId, so a store that arrives again replaces its entry instead of adding
			// a duplicate.
			storesById.put(store.storeId, store);
		}
	}

	/**
	 * Volley delivers this on the main thread. The body must be a JSON array of SimpleStore
	 * objects, and the shared mapper skips unknown properties.
	 */
	Response.Listener<String> storesListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				List<SimpleStore> stores = JsonMapper.getMapper().readValue(response, JsonMapper.getMapper()
						.getTypeFactory().constructCollectionType(List.class, SimpleStore.class));
				addStores(stores);
				new StoreClusterTask(StoreListMapActivity.this, null).execute();
			} catch (Exception e) {
				// A body that fails to parse is only logged, and the markers stay as they were.
				e.printStackTrace();
			}
		}
	};
}
