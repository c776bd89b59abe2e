/*
 * Supplies an AdapterView with round product thumbnails. Each one is a RoundedImageView of a fixed
 * square size, loaded from the picture's filename through ImageUrlBuilder and the shared
 * ImageLoader. Selection is held in selectedPosition, where -1 means nothing is selected.
 * setSelectedPosition only stores the value, and views change on their next getView. Once
 * something is selected, every thumbnail is dimmed to half opacity. The selected one is restored
 * to full opacity and gets wider padding over an oval in the chosen color, while the others get
 * thin padding over a gray circle.
 */
package com.meldaro.mobile.zanlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.view.RoundedImageView;
import com.meldaro.mobile.zanlife.vo.ProductPic;

import java.util.List;

public final class ProductPicAdapter extends BaseAdapter {

    private int imageSize;
    private int borderPadding;
    private int selectedPadding;
    private int selectedColor;
    private Context context;
    private List<ProductPic> pics;
    private ImageUrlBuilder imageHelper;
    private ImageLoader imageLoader;
    private int selectedPosition;
    /**
     * One oval drawable shared by every selected view, built once in the constructor.
     */
    private GradientDrawable selectedBackground;

    public ProductPicAdapter(Context ctx, int size, int selectedColor,
            List<ProductPic> pics) {
        this.imageLoader = ImageLoaderProvider.getInstance(ctx).getImageLoader();
        this.context = ctx;
        this.pics = pics;
        this.imageSize = size;
        imageHelper = ImageUrlBuilder.getInstance(ctx);
        this.selectedColor = selectedColor;
        // Padding is 1 dp for unselected items and 4 dp for the selected one, so the colored oval
        // shows as a wider ring around it.
        this.borderPadding = JsonMapper.dpToPx(context, 1.0F);
        this.selectedPadding = JsonMapper.dpToPx(context, 4.0F);
        selectedPosition = -1;
        selectedBackground = new GradientDrawable();
        selectedBackground.setShape(GradientDrawable.OVAL);
        selectedBackground.setColor(this.selectedColor);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public final int getCount() {
        return pics.size();
    }

    @Override
    public final Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // New views get the oval shape and center crop here once. A recycled convertView must be a
        // RoundedImageView from this adapter, since it is cast below.
        if (convertView == null) {
            RoundedImageView roundedImgView = new RoundedImageView(context);
            itemView = roundedImgView;
            roundedImgView.setLayoutParams(new ViewGroup.LayoutParams(imageSize,
                    imageSize));
            roundedImgView.enableOval();
            roundedImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            itemView = convertView;
        }
        ProductPic pic = pics.get(position);
        String imageUrl = imageHelper.getImageUrl(pic.filename);
        RoundedImageView itemImgView = (RoundedImageView) itemView;
        itemImgView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
        itemImgView.setImageUrl(imageUrl, imageLoader);
        if (selectedPosition >= 0) {
            // This branch matches the background branch below. Older versions use the ImageView
            // int overload, on a 0-255 scale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                itemImgView.setAlpha(0.5f);
            } else {
                itemImgView.setAlpha(128);
            }
        }
        // With selectedPosition 2, position 2 goes from alpha 0.5 back to 1 with the colored
        // background, while position 3 stays at 0.5 over the gray circle.
        if (position == selectedPosition) {
            itemImgView.setPadding(selectedPadding, selectedPadding,
                    selectedPadding, selectedPadding);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                itemImgView.setBackground(selectedBackground);
                itemImgView.setAlpha(1.0f);
            } else {
                itemImgView.setBackgroundDrawable(selectedBackground);
                itemImgView.setAlpha(255);
            }
        } else {
            itemImgView.setPadding(borderPadding, borderPadding, borderPadding,
                    borderPadding);
            // Resetting padding and background here undoes the selected styling when a recycled
            // view lands on another position.
            itemImgView.setBackgroundResource(R.drawable.bg_circle_gray);
        }
        return itemView;
    }

}
