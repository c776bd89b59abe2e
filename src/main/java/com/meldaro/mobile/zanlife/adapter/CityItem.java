/*
 * One city-list row, either a group header or a located city.
 */
package com.meldaro.mobile.zanlife.adapter;

public final class CityItem {

    public String name;
    public int position;
    public boolean isGroup;
    public double latitude;
    public double longitude;

}
