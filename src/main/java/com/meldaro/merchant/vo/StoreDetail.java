/*
 * Bundles a store's profile with its pictures, links and four lists of SalesEvent for display,
 * mapped to the StoreDetail table. The primary key is merchantId while rows sort ascending by
 * storeId, so two details that share a merchantId share one key. Jackson fills each list from JSON
 * using the element class named in its contentAs hint.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * 店铺详情
 */
@Table(name="StoreDetail", orderBy="storeId", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreDetail implements Serializable
{
    private static final long serialVersionUID = 3754289972710812434L;

    @PrimaryKey(primaryKey = true, autoIncrement = false)
    public int merchantId;
    
	public String name;
	
	public double lat;
	
	public double lon;
	
	public String cost;
	
	public float rate;
	
	public String tel;
	
	public String webSite;
	
	public String intro;
	
	public String address;

	public float totalSpent;

	public float totalPrepaid;

	public String memberDiscount;

	public String discount;

	public int storeId;
	
	// 店铺的展示小图
	public String subPic;

	// 店铺的展示大图
	public String storePicUrl;

	public String note;
	
	@JsonDeserialize(contentAs=String.class)
	public List<String> picList;
	    
    @JsonDeserialize(contentAs=Link.class)
    public List<Link> linkList;

	/**
	 * Elements are built as SalesEvent, never StoreEvent, so store-specific JSON properties on
	 * them are skipped through ignoreUnknown; the same holds for coupons, prepaidCards and events.
	 */
	@JsonDeserialize(contentAs=SalesEvent.class)
	public List<SalesEvent> tickets;
	
	@JsonDeserialize(contentAs=SalesEvent.class)
	public List<SalesEvent> coupons;
	
	@JsonDeserialize(contentAs=SalesEvent.class)
	public List<SalesEvent> prepaidCards;

	@JsonDeserialize(contentAs=SalesEvent.class)
    public List<SalesEvent> events;
	
	public String source;
	
	public String sourceId;
}
