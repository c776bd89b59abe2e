/*
 * Renders a store's member events as ViewPager pages inflated from item_store_event. Each page
 * shows a type label, a detail picture of fixed height, the name, the duration, an optional
 * discount badge and a redeemed marker. Text is tinted with the store's color. Tapping a page
 * opens an event or coupon detail screen, passing the event, color, logo URL and store id as
 * extras. Every page is a freshly inflated view that is added to the pager, used as its own key
 * and removed on destroy.
 */
package com.meldaro.mobile.zanlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.activity.CouponDetailActivity;
import com.meldaro.mobile.zanlife.activity.EventDetailActivity;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.vo.MemberEvent;

import java.text.DecimalFormat;
import java.util.List;

public final class EventPagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    private List<MemberEvent> events;
    Context context;
    int storeId, textColor;
    private int imageHeight;
    String storeLogoUrl;
    /**
     * Keeps at most one decimal and drops trailing zeros, e.g. 8.56 becomes 8.6 and 20.0 becomes
     * 20.
     */
    private DecimalFormat discountFormat = new DecimalFormat("#.#");

    public EventPagerAdapter(final Context context, int storeId,
            String storeLogoUrl, int textColor, int height,
            List<MemberEvent> events) {
        this.imageLoader = ImageLoaderProvider.getInstance(context).getImageLoader();
        this.context = context;
        this.textColor = textColor;
        this.imageHeight = height;
        this.events = events;
        this.storeId = storeId;
        this.storeLogoUrl = storeLogoUrl;
    }

    @Override
    public final int getCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        final MemberEvent event = events.get(position);
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.item_store_event, null);
        TextView eventLabelTxtView = (TextView) itemView
                .findViewById(R.id.eventLabelTextView);
        NetworkImageView eventImgView = (NetworkImageView) itemView
                .findViewById(R.id.eventImgView);
        TextView eventNameTxtView = (TextView) itemView
                .findViewById(R.id.eventNameTextView);
        TextView eventDurationTxtView = (TextView) itemView
                .findViewById(R.id.eventDurationTextView);
        TextView eventNoteTextView = (TextView) itemView
                .findViewById(R.id.eventNoteTextView);
        TextView redeemedTextView = (TextView) itemView
                .findViewById(R.id.redeemedTextView);
        eventLabelTxtView.setTextColor(textColor);
        // Type 0 and exactly type 3 get fixed labels. Other types are labelled personal only when
        // a coupon id is set; otherwise the label keeps its layout text.
        if (event.eventType == 0) {
            eventLabelTxtView.setText(R.string.event_label_normal);
        } else if (event.eventType == 3) {
            eventLabelTxtView.setText(R.string.event_label_coupon);
        } else if (event.couponId > 0) {
            eventLabelTxtView.setText(R.string.event_label_personal);
        }
        // Width comes from the layout; only the height is forced to the value given to the
        // constructor.
        eventImgView.getLayoutParams().height = imageHeight;
        eventImgView.setImageUrl(ImageUrlBuilder.getInstance(context).getImageUrl(event.detailPic),
                imageLoader);
        eventNameTxtView.setTextColor(textColor);
        eventNameTxtView.setText(event.name);
        eventDurationTxtView
                .setText(JsonMapper.formatDuration(event.startTime, event.endTime,
                event.onlyShowDate == 1));
        switch (event.couponDiscountType) {
        case 1:
            // Type 1 multiplies the discount by ten before formatting, so 0.85 is shown as 8.5, on
            // a red badge.
            eventNoteTextView.setText(context.getString(
                    R.string.discount_percentage_value,
                    discountFormat
                            .format(event.couponDiscount * 10.0F)));
            eventNoteTextView.setBackgroundColor(context.getResources()
                    .getColor(R.color.red));
            break;
        case 2:
            // Type 2 formats the discount unscaled, e.g. 20 shows as 20, on a green badge.
            eventNoteTextView.setText(context.getString(
                    R.string.discount_value,
                    discountFormat.format(event.couponDiscount)));
            eventNoteTextView.setBackgroundColor(context.getResources()
                    .getColor(R.color.green));
            break;
        default:
            // Any other discount type hides the badge entirely.
            eventNoteTextView.setVisibility(View.GONE);
            break;
        }
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (event.eventType == 0) {
                    intent = new Intent(context, EventDetailActivity.class);
                } else if (event.eventType % 100 == 3) {
                    intent = new Intent(context, CouponDetailActivity.class);
                }
                if (intent != null) {
                    // The event is passed as an extra, so MemberEvent must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("memberEvent", event);
                    intent.putExtra("defaultColor", textColor);
                    intent.putExtra("storeLogoUrl", storeLogoUrl);
                    intent.putExtra("storeId", storeId);
                    context.startActivity(intent);
                }
            }

        });
        // The redeemed marker is only ever shown and never hidden, which works because each page
        // is newly inflated.
        if (event.status == 9) {
            redeemedTextView.setVisibility(View.VISIBLE);
        }
        ((ViewPager) container).addView(itemView);
        return itemView;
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
