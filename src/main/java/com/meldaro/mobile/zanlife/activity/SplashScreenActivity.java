/*
 * Starts crash reporting when the CRASHLYTICS_ENABLE string reads as true, sets up the push SDK
 * with the app id as alias and the sharing SDK, resets the geofence sync time, and shows the
 * package version. After one second it opens the store detail screen for the stored current store,
 * or the main screen when none is stored. It then finishes itself, so Back does not return to the
 * splash.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.crashlytics.android.Crashlytics;
import com.meldaro.lib.geofence.GeofenceSyncer;
import com.meldaro.merchant.startup.AppIdHelper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

public class SplashScreenActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Boolean.valueOf gives true only for the text "true" in any letter case; any other value
        // leaves crash reporting off.
        Boolean enable = Boolean.valueOf(getString(R.string.CRASHLYTICS_ENABLE));
        if (enable) {
            Crashlytics.start(this);
        }
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.setAlias(this, AppIdHelper.getAppId(this), null);

        ShareSDK.initSDK(this);
        setContentView(R.layout.splash);
        GeofenceSyncer.resetSyncTime(this);

        TextView packInfo = (TextView) findViewById(R.id.packInfoTxv);
        PackageManager pm = getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            // Fills the packInfo format with the version name and code; if the package lookup
            // fails, the text is left unset.
            packInfo.setText(getString(R.string.packInfo, pi.versionName, pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Back already closed the splash, so the user has left the app.
                if (isFinishing()) {
                    return;
                }
                Intent intent;
                ImageUrlBuilder systemHelper = ImageUrlBuilder.getInstance(SplashScreenActivity.this);
                SimpleStore store = systemHelper.getCurrentStore();

                if (store != null) {
                    intent = new Intent(SplashScreenActivity.this, StoreDetailActivity.class);
                    intent.putExtra("store", store);
                } else {
                    intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                }

                // Without the animation, the move from the splash shows at once.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
