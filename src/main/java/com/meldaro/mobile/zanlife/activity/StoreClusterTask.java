/*
 * Picks which stores to show as markers on the Baidu map and draws them. doInBackground reads the
 * activity's map projection, zoom and store table. It keeps the stores inside the given bounds, or
 * on screen when bounds is null. It then thins them so that no two kept stores are closer than a
 * distance that depends on the zoom. onPostExecute runs on the main thread, clears the map and
 * adds a marker and a text label for each kept store. A null result leaves the current map as it
 * is.
 */
package com.meldaro.mobile.zanlife.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.ArrayList;
import java.util.Iterator;

final class StoreClusterTask extends AsyncTask {

  final StoreListMapActivity activity;

  /**
   * Area filter for the stores. When it is null, a pixel test against the activity's screen size
   * is used instead.
   */
  LatLngBounds bounds;

  StoreClusterTask(StoreListMapActivity activity, LatLngBounds bounds) {
    this.activity = activity;
    this.bounds = bounds;
  }

  /**
   * Returns null when the map, its projection or its status can't be read; otherwise returns the
   * thinned list, which may be empty.
   */
  private ArrayList<SimpleStore> clusterVisibleStores() {
    if (activity.baiduMap == null) {
      return null;
    }
    // 取得当前可见的Marker
    Projection projection = null;
    MapStatus mapStatus = null;
    // Exceptions from the map are swallowed here, and the null check below turns them into a null
    // result.
    try {
      projection = activity.baiduMap.getProjection();
      mapStatus = activity.baiduMap.getMapStatus();
    } catch(Exception e) {
    }

    if (projection == null || mapStatus == null) {
      return null;
    }
    float zoom = mapStatus.zoom;
    // Distance in metres. Within each zoom band the value halves with each zoom level: zoom 17
    // gives 200 / 2 = 100, zoom 14 gives 2000 / 2 = 1000, and zoom 19 or above is fixed at 20.
    double distance;
    if (zoom >= 19) {
      distance = 20;
    } else if (zoom >= 16) {
      distance = 200.0 / Math.pow(2, (zoom - 16));
    } else if (zoom >= 13) {
      distance = 2000.0 / Math.pow(2, (zoom - 13));
    } else if (zoom >= 6) {
      distance = 200000.0 / Math.pow(2, (zoom - 6));
    } else {
      distance = 2000000.0 / Math.pow(2, (zoom - 3));
    }

    // The threshold actually used is half the band value, so zoom 17 ends at 50 metres and zoom 19
    // at 10.
    distance /= 2.0;
    ArrayList<SimpleStore> storesInBound = new ArrayList<SimpleStore>();
    // A copy, taken whole, as a reply may add stores on the main thread meanwhile.
    Iterator<SimpleStore> it = new ArrayList<SimpleStore>(activity.storesById.values()).iterator();
    while (it.hasNext()) {
      SimpleStore s = it.next();
      LatLng latLng = new LatLng(s.lat, s.lon);
      Point p = projection.toScreenLocation(latLng);
      // With bounds set, only containment counts. The screen point is used only when bounds is
      // null, and then a point exactly on a screen edge still counts as visible.
      if (bounds != null) {
        if (bounds.contains(latLng)) {
          storesInBound.add(s);
        }
      } else if (p.x >= 0 && p.x <= activity.screenWidth && p.y >= 0 && p.y <= activity.screenHeight) {
        storesInBound.add(s);
      }
    }

    // Greedy pass: a store is kept only if every store already kept is at least distance metres
    // away. Earlier stores in the copied list win, so the result follows the iteration order of
    // storesById.
    ArrayList<SimpleStore> cluster = new ArrayList<SimpleStore>();

    int size = storesInBound.size();
    for (int i = 0; i < size; i++) {
      SimpleStore s = storesInBound.get(i);
      boolean tooClose = false;
      int totalStores = cluster.size();
      for (int j = 0; j < totalStores; j++) {
        SimpleStore keptStore = cluster.get(j);
        // A kept entry with the same storeId is not compared, so it never makes this store count
        // as too close.
        if (s.storeId == keptStore.storeId) {
          continue;
        }
        Location storeLocation = new Location(LocationManager.NETWORK_PROVIDER);
        storeLocation.setLatitude(s.lat);
        storeLocation.setLongitude(s.lon);

        Location keptLocation = new Location(LocationManager.NETWORK_PROVIDER);
        keptLocation.setLatitude(keptStore.lat);
        keptLocation.setLongitude(keptStore.lon);
        // distanceTo returns metres, the same unit as distance.
        float d = storeLocation.distanceTo(keptLocation);
        if (d < distance) {
          tooClose = true;
          break;
        }
      }
      if (!tooClose) {
        cluster.add(s);
      }
    }
    return cluster;
  }

  @Override
  protected final Object doInBackground(Object... args) {
    return clusterVisibleStores();
  }

  @Override
  protected final void onPostExecute(Object result) {
    // Null means the background pass couldn't read the map, so the overlays already drawn stay.
    ArrayList<SimpleStore> visibleStores = (ArrayList<SimpleStore>) result;
    if (visibleStores == null) {
      return;
    }

    try {
      // The map is cleared first so each run replaces all overlays instead of adding to them. A
      // failure to clear is ignored.
      activity.baiduMap.clear();
    } catch(Exception e) {
    }

    int total = visibleStores.size();
    for (int i = 0; i < total; i++) {
      SimpleStore s = visibleStores.get(i);

      Bundle b = new Bundle();
      // The store id travels in the marker's extra info, keyed "storeId".
      b.putInt("storeId", s.storeId);
      LatLng latLng = new LatLng(s.lat, s.lon);

      // The marker title is the store name and the address on two lines.
      OverlayOptions option = new MarkerOptions().position(latLng).title(new StringBuffer(s.name).append("\n").append(s.address).toString()).extraInfo(b).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_mark));
      activity.baiduMap.addOverlay(option);

      // A second overlay at the same point shows the store name as black text on white.
      OverlayOptions textOption = new TextOptions().bgColor(Color.WHITE).fontSize(28).fontColor(Color.BLACK).text(s.name).align(1, 32).position(latLng);
      activity.baiduMap.addOverlay(textOption);
    }
  }
}
