/*
 * Supplies the app-specific hooks of the library's Wi-Fi scan receiver: server URL, user token,
 * check-in policy and state, and the activities to open, mostly read from the ImageUrlBuilder
 * singleton. On check-in it fetches store details only when the cached current store differs.
 * After a scan it may run one Baidu location fix, stores the location, picks the smallest
 * BeaconDatabase geofence containing it and reports a newly entered geofence to the server. The
 * static client and timestamp throttle that lookup across receiver instances.
 */
package com.meldaro.mobile.zanlife.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.meldaro.lib.nf.core.BeaconDatabase;
import com.meldaro.lib.nf.vo.Geofence;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.activity.NFMsgProxyActivity;
import com.meldaro.mobile.zanlife.activity.NFQueryWifPwdActivity;
import com.meldaro.mobile.zanlife.helper.CoordinateConverter;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.request.GeofenceTriggerRequest;
import com.meldaro.mobile.zanlife.request.StoreDetailRequest;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import android.location.Location;

import java.util.List;

public class WifiScanResultReceiver extends com.meldaro.lib.nf.receiver.WifiScanResultReceiver {
    /**
     * Non-null while a fix is pending; cleared in the location callback so a later scan may start
     * a new one.
     */
    static LocationClient locationClient;
    static Context appContext;
    /**
     * Epoch milliseconds of the last started fix; zero before the first, so the first scan with no
     * pending client passes the interval check.
     */
    private static long lastLocateTime;

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

    }

    @Override
    protected final Class<? extends Activity> getStoreActivity() {
        return NFMsgProxyActivity.class;
    }

    @Override
    protected final String getServerUrl(Context context) {
        return ImageUrlBuilder.getInstance(context).getServerUrl();
    }

    @Override
    protected final void onCheckedIn(Context context, final int storeId) {
        final ImageUrlBuilder imageUrlBuilder = ImageUrlBuilder.getInstance(context);

        SimpleStore currentStore = ImageUrlBuilder.getInstance(context).getCurrentStore();
        // Skips the request when the same store is already cached; for example a repeated check-in
        // at store 12 with store 12 stored sends nothing.
        if (currentStore == null || currentStore.storeId != storeId) {
            StoreDetailRequest req = new StoreDetailRequest(context, storeId, new Response.Listener() {

                @Override
                public void onResponse(Object object) {
                    String result = (String) object;
                    try {
                        // A parsed response replaces the cached store, so the next check-in at the
                        // same store sends no request.
                        SimpleStore store = JsonMapper.getMapper().readValue(result, SimpleStore.class);
                        if (imageUrlBuilder != null) {
                            imageUrlBuilder.setStore(store);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            req.send();
        }
    }

    @Override
    protected final void onWifiConnectRequired(Context context, int storeId, String beaconId, String ssid, String cap) {
        // The extras carry what the password query screen needs to join the store's network; the
        // new-task flag is required when starting from a broadcast context.
        Intent i = new Intent(context, NFQueryWifPwdActivity.class);
        i.putExtra("storeId", storeId);
        i.putExtra("beaconId", beaconId);
        i.putExtra("ssid", ssid);
        i.putExtra("cap", cap);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected final String getUserToken(Context context) {
        return ImageUrlBuilder.getInstance(context).getCompanyKey();
    }

    @Override
    protected final boolean shouldCheckIn(Context context, int storeId) {
        return ImageUrlBuilder.getInstance(context).isInStorePushEnabled(storeId);
    }

    @Override
    protected final void clearCheckInState(Context context) {
        ImageUrlBuilder.getInstance(context).clearCheckIn();
    }

    @Override
    protected final boolean isSalesMode(Context context) {
        return ImageUrlBuilder.getInstance(context).isSalesMode();
    }

    @Override
    protected final void onScanFinished(Context context) {
        // 如果5分钟定位过一次，则不定位了
        if (System.currentTimeMillis() - lastLocateTime < 5 * 60 * 1000 || locationClient != null) {
            return;
        }
        // Recorded when the fix starts, not when it arrives, so the interval counts from the
        // request.
        lastLocateTime = System.currentTimeMillis();

        // The application context outlives this receiver call, so the callback can still use it
        // after onReceive returns.
        appContext = context.getApplicationContext();
        locationClient = new LocationClient(appContext);
        locationClient.registerLocationListener(new BDLocationListener() {

            public void onReceiveLocation(BDLocation location) {
                // Stopping and releasing the client on the first result makes this a one-shot fix.
                if (locationClient != null) {
                    locationClient.stop();
                    locationClient = null;
                }
                // 接收geofence信息
                ImageUrlBuilder imageUrlBuilder = ImageUrlBuilder.getInstance(appContext);
                Location currentLocation = CoordinateConverter.toLocation(location);
                StringBuilder msgTest = new StringBuilder();
                msgTest.append(location.getLatitude()).append(",").append(location.getLongitude());
                imageUrlBuilder.setLocation(location);


                BeaconDatabase db = BeaconDatabase.getInstance(appContext);
                List<Geofence> all = db.selectAll(Geofence.class);
                Geofence closestGeofence = null;
                // Geofences without a location are skipped. A fence contains the point when the
                // distance in metres is under its radius, and among containing fences the smallest
                // radius wins: fences of radius 500 and 200 that both contain the point select the
                // 200 one.
                for (Geofence f : all) {
                    Location geofenceLocation = f.toLocation();
                    if (geofenceLocation == null) {
                        continue;
                    }

                    double distance = currentLocation.distanceTo(geofenceLocation);
                    // keep the smallest geofence that contains the current location
                    if (distance < f.radius) {
                        if (closestGeofence == null || closestGeofence.radius > f.radius) {
                            closestGeofence = f;
                        }
                    }
                }

                // Only a change of geofence sends a trigger, so staying inside the same fence
                // across scans reports it once.
                if (closestGeofence != null && ImageUrlBuilder.getGeofenceId() != closestGeofence.gfId) {
                    ImageUrlBuilder.setGeofenceId(closestGeofence.gfId);
                    // send request
                    GeofenceTriggerRequest request = new GeofenceTriggerRequest(appContext, String.valueOf(closestGeofence.gfId), new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {

                        }

                    });
                    request.send();
                }
                // Being outside every fence resets the stored id to zero, so re-entering the
                // previous fence reports it again.
                if (closestGeofence == null) {
                    ImageUrlBuilder.setGeofenceId(0);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        // 返回的定位结果是百度经纬度，默认值gcj02
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        // The listener and options are attached before start and requestLocation, so the single
        // result reaches the callback above.
        locationClient.start();
        locationClient.requestLocation();
    }
}
