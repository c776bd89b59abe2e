/*
 * Shows a list of image URLs as ViewPager pages, one full-size NetworkImageView per URL fetched
 * through the shared Volley ImageLoader. Each page view is built when the pager instantiates a
 * position, then added to the pager and returned as its own key. It is removed again on destroy,
 * so isViewFromObject can compare by identity.
 */
package com.meldaro.mobile.zanlife.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;

import java.util.List;

public final class BannerPagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private ImageLoader imageLoader;
    private Context context;

    public BannerPagerAdapter(Context context, List<String> urls) {
        this.imageLoader = ImageLoaderProvider.getInstance(context).getImageLoader();
        this.context = context;
        this.imageUrls = urls;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero pages, so the adapter can be built before any URLs are known.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        NetworkImageView bannerImgView = new NetworkImageView(context);
        bannerImgView
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        bannerImgView.setImageUrl(imageUrls.get(position), imageLoader);
        ((ViewPager) container).addView(bannerImgView);
        // The view itself is the page key that isViewFromObject matches.
        return bannerImgView;
    }

    @Override
    public final void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
