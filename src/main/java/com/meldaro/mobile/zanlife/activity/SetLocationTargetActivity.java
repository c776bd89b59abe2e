/*
 * Lets the user pick a target city from a grouped list, or go back to automatic location by
 * tapping the current-location text, and stores the choice through the shared ImageUrlBuilder
 * instance. Both pick paths compare the choice against the stored city with isCityChanged. Only a
 * real change saves it, redraws the list and title, and finishes with RESULT_OK after a short
 * delay. A side bar of group letters scrolls the list to the touched group and flashes that letter
 * in a floating view. While the screen is resumed, a runnable that reposts itself refreshes the
 * current-location text every five seconds, and pausing removes it.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.adapter.CityItem;
import com.meldaro.mobile.zanlife.adapter.CityListAdapter;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.view.CityListSideBar;
import com.meldaro.mobile.zanlife.view.TouchEventListener;

public class SetLocationTargetActivity extends Activity {
    ListView cityListView;
    CityListAdapter cityAdapter;
    TextView currentLocationView;
    private CityListSideBar sideBar;
    ImageUrlBuilder locationManager;
    TextView floatLetterView;
    /**
     * onResume and onPause both use this handler, so the location updater is posted and removed on
     * the same queue; the pick handlers post on their own local handlers.
     */
    Handler handler = new Handler();
    private TextView titleView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_location_target);
        this.locationManager = ImageUrlBuilder.getInstance(this);

        this.titleView = (TextView) findViewById(R.id.headerTitle);
        this.currentLocationView = (TextView) findViewById(R.id.currentLocTextView);
        this.cityListView = (ListView) findViewById(R.id.cityListView);
        this.sideBar = (CityListSideBar) findViewById(R.id.cityListSideBar);
        this.floatLetterView = (TextView) findViewById(R.id.floatLetterTextView);

        cityAdapter = new CityListAdapter(this);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityItem item = (CityItem) parent.getItemAtPosition(position);
                // Group header rows only label a section, so tapping one does nothing.
                if (item.isGroup)
                    return;

                boolean cityChanged = isCityChanged(locationManager.getCurrentCity(), item);
                if (cityChanged) {
                    locationManager.setCurrentCity(item);
                    // Redraws the rows, since the stored current city has just changed.
                    cityAdapter.notifyDataSetChanged();
                    refreshTitle();

                    Handler handler = new Handler();
                    // The 100 ms delay keeps the redrawn list and title on screen briefly before
                    // closing, and picking the city already stored does nothing and leaves the
                    // screen open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 100);
                }
            }
        });

        refreshTitle();

        currentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item means automatic location, so this only acts when a specific city is
                // stored, and then clears it.
                CityItem item = null;
                boolean cityChanged = isCityChanged(locationManager.getCurrentCity(), item);
                if (cityChanged) {
                    locationManager.setCurrentCity(item);
                    cityAdapter.notifyDataSetChanged();
                    refreshTitle();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 100);
                }
            }
        });


        this.sideBar.setGroupNames(cityAdapter.getGroupNames());
        this.sideBar.setTouchEventListener(new TouchEventListener() {
            @Override
            public void onTouchWithTag(MotionEvent event, String tag) {
                floatLetterView.setText(tag);

                // ACTION_DOWN and ACTION_MOVE show the floating letter; any other action, such as
                // lifting the finger, hides it 100 ms later.
                switch (event.getAction()) {
                    default:
                        floatLetterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatLetterView.setVisibility(View.GONE);
                            }
                        }, 100);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        floatLetterView.setVisibility(View.VISIBLE);
                }

                // Every touch event scrolls the list to the touched group, whatever its action.
                int position = cityAdapter.findPosition(tag);
                cityListView.setSelection(position);
            }
        });
    }

    // A null city stands for automatic location
    private static boolean isCityChanged(CityItem current, CityItem item) {
        // The identity check comes first so two nulls (automatic location on both sides) count as
        // unchanged; past it, a single null always differs, and two cities compare by position.
        if (current == item)
            return false;
        if (current == null || item == null)
            return true;
        return current.position != item.position;
    }

    /**
     * Formats the header with the stored city's name, or with the auto-locate text when the stored
     * city is null.
     */
    final void refreshTitle() {
        CityItem currentCity = locationManager.getCurrentCity();
        String city;

        if (currentCity != null)
            city = currentCity.name;
        else {
            city = getResources().getString(R.string.auto_locate);
        }
        this.titleView.setText(getResources().getString(R.string.set_loaction_target, city));
    }

    @Override
    protected void onPause() {
        // Removing the updater stops the five-second refresh while the screen is paused, and
        // onResume posts it again.
        handler.removeCallbacks(locationUpdater);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(locationUpdater, 100);
    }

    /**
     * Reads the last fix from the shared instance on each run, then reposts itself 5000 ms later
     * until onPause removes it.
     */
    Runnable locationUpdater = new Runnable() {
        @Override
        public void run() {
            ImageUrlBuilder loc = ImageUrlBuilder.getInstance(SetLocationTargetActivity.this);
            String locationText = null;

            // Without a fix the text shows the locating message instead of an address.
            if (loc != null) {
                BDLocation currentLocation = loc.getLastLocation();
                if (currentLocation != null) {
                    locationText = currentLocation.getAddrStr();

                    // fall back to coordinates when no address is available
                    if (locationText == null || locationText.equals(",,,,,"))
                        locationText = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                } else
                    locationText = getResources().getString(R.string.locating);
            }
            currentLocationView.setText(getResources().getString(R.string.current_location, locationText));

            handler.postDelayed(this, 5000);
        }
    };

}
