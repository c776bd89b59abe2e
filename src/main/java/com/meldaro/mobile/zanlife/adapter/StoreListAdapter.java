/*
 * Binds SimpleStore items into item_store rows. Each row shows the logo, the first store picture
 * over a theme-colored background, the name on a theme-colored strip, the discount text with a
 * default fallback, and the address. Pictures and logos go through ImageUrlBuilder and the shared
 * Volley ImageLoader, and colors come from DisplayUtils keyed by store id and theme color. When a
 * store has coordinates, tapping the address opens StoreListMapActivity showing just that store.
 */
package com.meldaro.mobile.zanlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.merchant.adapter.LayoutAdapter;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.activity.StoreListMapActivity;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.ArrayList;
import java.util.List;

public final class StoreListAdapter extends LayoutAdapter {

    private ImageLoader imageLoader;
    Context context;
    private int margin;
    private int imageHeight;

    public StoreListAdapter(Context ctx, int width) {
        super(ctx, R.layout.item_store);
        this.context = ctx;
        // Height is three quarters of the given width in integer math, e.g. width 481 gives 360. A
        // result of 0 or less leaves the layout height unchanged.
        imageHeight = width * 3 / 4;
        // Initialize image caching object.
        imageLoader = ImageLoaderProvider.getInstance(context).getImageLoader();
        margin = JsonMapper.dpToPx(context, 10.0F);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected final void bindView(int position, View convertView) {
        final SimpleStore store = (SimpleStore) items.get(position);
        NetworkImageView storeLogoImgView = (NetworkImageView) convertView
                .findViewById(R.id.storeLogoImgView);
        if (!TextUtils.isEmpty(store.logo)) {
            storeLogoImgView.setImageUrl(
                    ImageUrlBuilder.getInstance(context).getImageUrl(store.logo), imageLoader);
        } else {
            // Passing null instead of skipping the call clears any logo left on a row view that
            // was bound before.
            storeLogoImgView.setImageUrl(null, imageLoader);
        }
        List<String> storePics = store.picList;
        NetworkImageView storeImgView = (NetworkImageView) convertView
                .findViewById(R.id.storePicImgView);
        if (imageHeight > 0) {
            storeImgView.getLayoutParams().height = imageHeight;
        }
        GradientDrawable drawable = DisplayUtils.getThemeDrawable(context,
                store.storeId, store.themeColor);
        // The theme drawable sits behind the picture, so it shows while the picture loads or when
        // the store has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            storeImgView.setBackground(drawable);
        } else {
            storeImgView.setBackgroundDrawable(drawable);
        }
        // Only the first picture in picList is used; a null or empty list clears the image.
        if (storePics != null && storePics.size() > 0) {
            storeImgView.setImageUrl(
                    ImageUrlBuilder.getInstance(context).getImageUrl(storePics.get(0)), imageLoader);
        } else {
            storeImgView.setImageUrl(null, imageLoader);
        }
        ((TextView) convertView.findViewById(R.id.storeNameTextView))
                .setText(store.name);
        convertView.findViewById(R.id.storeNameBgView).setBackgroundColor(
                DisplayUtils.getThemeColor(context, store.storeId, store.themeColor));
        ((TextView) convertView.findViewById(R.id.storeEventTextView))
                .setText(TextUtils.isEmpty(store.discount) ? context
                        .getString(R.string.default_discount) : store.discount);
        ((TextView) convertView.findViewById(R.id.storeAddrTextView))
                .setText(store.address);
        View addressView = convertView.findViewById(R.id.addressView);
        // A store with either coordinate exactly zero is treated as having no location and gets no
        // map link.
        if (store.lat != 0d && store.lon != 0d) {
            addressView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The map screen takes a list, so the single store is wrapped in a one-element
                    // ArrayList.
                    ArrayList<SimpleStore> storeList = new ArrayList<SimpleStore>(1);
                    storeList.add(store);
                    Intent intent = new Intent(context,
                            StoreListMapActivity.class);
                    intent.putExtra("storeList", storeList);
                    intent.putExtra("needRefresh", false);
                    context.startActivity(intent);
                }

            });
        } else {
            // Clearing the listener stops a row view bound before from keeping the previous
            // store's map link.
            addressView.setOnClickListener(null);
        }
    }

    @Override
    public final long getItemId(int position) {
        SimpleStore st = (SimpleStore) getItem(position);
        // Ids are store ids, or -1 when getItem returns null.
        return st != null ? st.storeId : -1;
    }

}
