/*
 * Builds a city picker list from the city_array string resource, where each entry is split on
 * commas into either a city row with coordinates or a group header row. The constructor parses
 * every entry once and keeps the group index keys in resource order for getGroupNames. It also
 * maps each key to its row so findPosition can jump to it. bindView then styles each row as a
 * header or a city, and it marks the city whose position matches the current city held by
 * ImageUrlBuilder.
 */
package com.meldaro.mobile.zanlife.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.merchant.adapter.LayoutAdapter;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class CityListAdapter extends LayoutAdapter {

    private int cityHeight;
    private int groupHeight;
    private Context context;
    private String[] groupNames;
    private ImageUrlBuilder appSession;
    /**
     * Maps a group's index key to that group's row index in items; if a key repeats, the last row
     * wins, while groupNames keeps both copies.
     */
    private Hashtable<String, Integer> nameToIndex;

    public CityListAdapter(Context ctx) {
        super(ctx, R.layout.item_city);
        this.context = ctx;
        appSession = ImageUrlBuilder.getInstance(ctx);
        groupHeight = JsonMapper.dpToPx(ctx, 25.0F);
        cityHeight = JsonMapper.dpToPx(ctx, 45.0F);
        String[] cityArray = this.context.getResources().getStringArray(R.array.city_array);
        int total = cityArray.length;
        List<CityItem> items = new ArrayList<CityItem>(total);
        nameToIndex = new Hashtable<String, Integer>();
        List<String> groupNameList = new ArrayList<String>();
        for (int i = 0; i < total; i++) {
            String[] cityParts = cityArray[i].split(",");
            CityItem item = new CityItem();
            // position equals the row's index in items, and bindView compares it against the
            // current city's position.
            item.position = i;
            // 城市条目：名称,纬度,经度
            if (cityParts.length > 2) {
                item.name = cityParts[0];
                // Malformed coordinates throw NumberFormatException and abort the whole
                // constructor.
                item.latitude = Double.valueOf(cityParts[1]);
                item.longitude = Double.valueOf(cityParts[2]);
            } else {    // 分组条目：名称,索引键
                item.name = cityParts[0];
                item.isGroup = true;
                // Group entries need at least two parts; a single-part entry throws
                // ArrayIndexOutOfBoundsException at cityParts[1].
                nameToIndex.put(cityParts[1], i);
                groupNameList.add(cityParts[1]);
            }
            items.add(item);
        }
        setItems(items);
        groupNames = groupNameList.toArray(new String[groupNameList.size()]);
    }

    public final int findPosition(String groupName) {
        Integer result = nameToIndex.get(groupName);
        // Returns -1 for an unknown key, otherwise a row index usable as a list position.
        return result != null ? result : -1;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void bindView(int position, View convertView) {
        CityItem cityItem = (CityItem) items.get(position);
        TextView groupName = (TextView) convertView
                .findViewById(R.id.groupNameTextView);
        ImageView checkImg = (ImageView) convertView
                .findViewById(R.id.checkImgView);
        TextView cityName = (TextView) convertView
                .findViewById(R.id.cityNameTextView);
        if (cityItem.isGroup) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.backgroundColor));
            // Height is set on every bind because the same row view may have shown the other kind
            // of row before.
            convertView.getLayoutParams().height = groupHeight;
            groupName.setText(cityItem.name);
            groupName.setVisibility(View.VISIBLE);
            cityName.setVisibility(View.INVISIBLE);
            checkImg.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.light_white));
            convertView.getLayoutParams().height = cityHeight;
            cityName.setText(cityItem.name);
            groupName.setVisibility(View.INVISIBLE);
            cityName.setVisibility(View.VISIBLE);
            CityItem selectedCity = appSession.getCurrentCity();
            if (selectedCity != null
                    && position == selectedCity.position) {
                checkImg.setVisibility(View.VISIBLE);
            } else {
                checkImg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final String[] getGroupNames() {
        return groupNames;
    }

}
