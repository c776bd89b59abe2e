/*
 * Serializable coupon instance held by one member, keyed by the string couponKey and tagged for
 * the MemberCoupons table ordered by lastUpdatedTime descending. Besides the coupon's own text,
 * pictures and time span, it copies store details and discount terms, so one object carries the
 * store and the terms along with the coupon.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MemberCoupons", orderBy = "lastUpdatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberCoupon implements Serializable {

	private static final long serialVersionUID = -1660355657849832877L;

	@PrimaryKey(primaryKey = true, autoIncrement = false)		
	public String couponKey;
	
	public long lastUpdatedTime;
	public int eventId;
	public int isDeleted;
	public int merchantId;
	public String name;
	public int storeId;
	public int leftCount;
	public String picture;
	public String detailPic;
	public String detail;
	public long memberId;
	public String member;
	public long startTime;
	public long endTime;
	public int status;	
	public long redeemLogId;	
	public String storeName;
	public int storeRate;// 推荐率
	public String storeCost;// 人均金额
	public String storeDiscount;// 折扣
	public String storePicUrl;
	/**
	 * Store position is a double here, while CBFGeofence and Reservation hold positions as float.
	 */
	public double storeLat;
	public double storeLon; 
	public int mallId;
	public String skuNo;
	public String brief;
	public int totalPoints;
	public String vcode;
	public String storeCategory;		// 商店分类
	/**
	 * enableStoreIds is one string; any list format inside it is left to the code that reads it.
	 */
	public String enableStoreIds;
    // 折扣类型
    public int couponDiscountType;
    // 折扣或者代金券的金额
    public float couponDiscount;
    // 使用条件
    public float couponCondition;

}
