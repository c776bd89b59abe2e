/*
 * Shows one checkbox for whether in-store push is enabled for the store whose id came in the
 * storeId extra. Each toggle is saved through the shared ImageUrlBuilder instance and confirmed
 * with a toast.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

public class StoreConfigActivity extends Activity {
    int storeId;
    ImageUrlBuilder settings;
    private CheckBox pushCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_config);
        // A missing extra gives 0, and that id is then read and written like any other.
        storeId = getIntent().getIntExtra("storeId", 0);
        settings = ImageUrlBuilder.getInstance(this);

        pushCheckBox = (CheckBox) findViewById(R.id.inStorePushCheckBox);
        // The saved state is applied before the listener is attached, so loading it neither saves
        // again nor shows the toast.
        pushCheckBox.setChecked(settings.isInStorePushEnabled(storeId));
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setInStorePushEnabled(storeId, isChecked);
                Toast.makeText(StoreConfigActivity.this, R.string.config_done, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
