/*
 * Describes one shop of a merchant as public fields, mapped to the Stores table and listed in
 * ascending order of sort. Besides contact and location data, it carries per-store counters, a
 * balance and two float receipt units. Printing a Store yields its name.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 店铺
 */
@Table(name="Stores", orderBy="sort", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Serializable
{
	private static final long serialVersionUID = -470155720880668950L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int storeId;
	public int merchantId;
	public String name;
	public String intro;
	public String address;
    public float kioskReceiptUnit;
	public float mposReceiptUnit;
    public String cost;
	public String discount;
	public String tel;
	public String webSite;
	public String category;
	public int rate;
	public double lat;
	public double lon;
	public String storeKey; // MPOS上显示的店铺名
	public String storePicUrl; //店铺的展示背景图片
	public String storeMapImg; //店铺的地图展示图片
	public int noEvent;
	public int eventT0Count;
	public int eventT3Count;
	public int padAuth01;
	public int sort;
	public float balance;
	@Override
    public String toString()
    {
		// Returns null when name is unset, so string concatenation then prints "null".
		return name;
    }
}
