/*
 * Combines one sales event with the branch store that offers it, so a single object can be listed
 * with both. It inherits every event field and the eventId primary key from SalesEvent and maps to
 * the StoreEvents table, with the newest issuedTime first. Instances are either filled by Jackson
 * through the no-argument constructor or built from an existing SalesEvent. In the second case the
 * store fields stay null or 0 until they are set.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * 优惠活动 （独立的类型）
 */
@Table(name = "StoreEvents", orderBy = "issuedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreEvent extends SalesEvent implements Serializable {
    
	private static final long serialVersionUID = -1409356599335185291L;

	/**
	 * Hides SalesEvent.TYPE_COUPON with the same value 3, so both constants compare equal wherever
	 * either is used.
	 */
	public static final int TYPE_COUPON = 3;
	
	// 分店id
    public int storeId;
    
    // 分店名
    public String storeName;
    
    public int mallId;

    // 地址
    public String address;

    // 评分
    public int rate;

    // 电话
    public String tel;

    // 经纬度
    public double lat;

    public double lon;

    public String cost;

    // 打折信息
    public String discount;
    
    // 分店类型
    public String category;
    
    // 分店简介
    public String storeIntro;

    // 分店网址
    public String storeWebSite;
    
    // 分店欢迎界面
    public String storeWelcomeImg;
    
    // 主题样式色
    public String storeThemeColor;
    
    // 分店的图片
    @JsonDeserialize(contentAs = String.class)
    public List<String> storePicList;
    
    // 分店的展示背景图片
    public String storePicUrl;
    
    // 分店的描述信息
    public String storeNote;
    
    /**
     * Declaring the copy constructor removes Java's implicit no-argument constructor, so it is
     * written out for Jackson and other reflective creation.
     */
    public StoreEvent(){}
    
    /**
     * Copies the event fields by plain assignment, so String references are shared rather than
     * duplicated; a null event throws NullPointerException at the first read. textColor, bgColor,
     * extInfoA, extInfoB and lotteryLogId are not copied.
     */
    public StoreEvent(SalesEvent event){
    	
    	this.eventId = event.eventId;
    	this.name = event.name;
    	this.brief = event.brief;
    	this.detail = event.detail;
    	this.picture = event.picture;
    	this.onlyShowDate = event.onlyShowDate;
    	this.detailPic = event.detailPic;
    	this.startTime = event.startTime;
    	this.endTime = event.endTime;
    	this.issuedTime = event.issuedTime;
    	this.clearTime = event.clearTime;
    	this.storeKeys = event.storeKeys;
    	this.merchantId = event.merchantId;
    	this.eventType = event.eventType;
    	
    	this.totalPoints = event.totalPoints;
    	this.rewardCondition = event.rewardCondition;
    	this.rewardCash = event.rewardCash;
    	this.couponUseLimit = event.couponUseLimit;
    	this.isShowShake = event.isShowShake;
    	this.eventLevel = event.eventLevel;
    	this.enableStoreIds = event.enableStoreIds;
    	
    	this.couponIssueLimit = event.couponIssueLimit;
    	this.price = event.price;
    	this.ticketQty = event.ticketQty;
    	this.skuNo = event.skuNo;
    	this.couponDiscountType = event.couponDiscountType;
    	this.couponDiscount = event.couponDiscount;
    	this.ticketLimit = event.ticketLimit;
    	this.couponCondition = event.couponCondition;
    	
    	this.applyRule1 = event.applyRule1;
    	this.applyRule2 = event.applyRule2;
    	this.applyRule3 = event.applyRule3;
    	this.origPrice = event.origPrice;
        this.mposReceiptLimit = event.mposReceiptLimit;
        this.kioskReceiptLimit = event.kioskReceiptLimit;
    }
}
