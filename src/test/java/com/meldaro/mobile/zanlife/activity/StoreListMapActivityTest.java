/*
 * Tests the store map: stores passed in the "storeList" extra are drawn as Text labels and Marker
 * overlays; nearby markers merge into one as the map zooms out; a marker tap opens the store page
 * unless needViewDetail is false; and moving the map loads the stores around the new centre.
 * Helpers read overlays from the map of the screen opened last.
 */
package com.meldaro.mobile.zanlife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class StoreListMapActivityTest extends AppTest {
	/**
	 * Set by open(); names(), markers() and moveTo() use it, so they only work after open() has
	 * run.
	 */
	private BaiduMap map;

	private static SimpleStore store(int id, String name, double lat, double lon) {
		SimpleStore store = new SimpleStore();
		store.storeId = id;
		store.name = name;
		store.address = "Address " + id;
		store.lat = lat;
		store.lon = lon;
		return store;
	}

	/**
	 * The two stores are about 0.003 degrees apart on each axis, roughly 440 m, which is close
	 * enough to merge at low zoom.
	 */
	private static final SimpleStore FASHION = store(2, "Nanjing Road Fashion House", 31.2350, 121.4750);
	private static final SimpleStore BOOKS = store(5, "People's Square Books", 31.2320, 121.4720);

	private StoreListMapActivity open(Intent intent, SimpleStore... stores) {
		// setClass is applied to the caller's intent, so any flags the caller has already put on
		// it are kept; the list is wrapped in an ArrayList to go in as a Serializable extra.
		intent.setClass(app, StoreListMapActivity.class).putExtra("storeList", new ArrayList<SimpleStore>(Arrays.asList(stores)));
		StoreListMapActivity activity = launch(StoreListMapActivity.class, intent);
		map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
		return activity;
	}

	private void moveTo(double lat, double lon, float zoom) {
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
	}

	private Set<String> names() {
		// A TreeSet makes the comparison with the expected names ignore overlay order.
		Set<String> names = new TreeSet<String>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Text) {
				names.add(((Text) o).getText());
			}
		}
		return names;
	}

	private List<Marker> markers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	@Test
	public void nearbyStoresCollapseToOneMarkerWhenZoomedOut() throws Exception {
		open(new Intent(), FASHION, BOOKS);
		// At zoom 17 each store has its own label and marker.
		moveTo(31.2335, 121.4735, 17);
		assertTrue(waitFor(() -> names().equals(new TreeSet<String>(Arrays.asList(FASHION.name, BOOKS.name)))));
		assertEquals(2, markers().size());

		moveTo(31.2335, 121.4735, 10);
		assertTrue(waitFor(() -> markers().size() == 1));
		// At zoom 10 one marker is left and the map holds two overlays in total.
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void tappingTheStoresMarkerOpensItUnlessDetailIsOff() throws Exception {
		StoreListMapActivity activity = open(new Intent().putExtra("needRefresh", false), FASHION);
		assertTrue(waitFor(() -> markers().size() == 1));
		Marker marker = markers().get(0);
		// A marker's title is the store name and address, separated by a newline.
		assertEquals(FASHION.name + "\n" + FASHION.address, marker.getTitle());

		// clickMarker is true when the tap is handled, which here starts the store page with the
		// tapped store.
		assertTrue(map.clickMarker(marker));
		Intent detail = nextStarted(activity);
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(FASHION.name, ((SimpleStore) detail.getSerializableExtra("store")).name);

		activity = open(new Intent().putExtra("needRefresh", false).putExtra("needViewDetail", false), FASHION);
		assertTrue(waitFor(() -> markers().size() == 1));
		// With needViewDetail false the tap is not handled and nothing is started.
		assertFalse(map.clickMarker(markers().get(0)));
		assertNull(nextStarted(activity));
	}

	@Test
	public void movingTheMapLoadsTheStoresAroundTheNewCentre() throws Exception {
		open(new Intent(), FASHION, BOOKS);
		moveTo(30.2741, 120.1551, 12);
		// The set must equal these four exactly, so the two stores passed in are no longer drawn
		// after the move.
		assertTrue(waitFor(() -> names().equals(new TreeSet<String>(Arrays.asList("Hefang Street Snacks", "Longjing Tea Shop",
				"West Lake Silk", "Wulin Square Bakery")))));
	}
}
