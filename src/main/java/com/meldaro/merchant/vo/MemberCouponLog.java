/*
 * Log entry for a change to a member coupon; it repeats the couponKey, owner and leftCount at
 * updatedTime and is tagged for MemberCouponLogs ordered newest first.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MemberCouponLogs", orderBy = "updatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberCouponLog implements Serializable {

	private static final long serialVersionUID = 406977261633956195L;

	/**
	 * logId carries no PrimaryKey tag, unlike couponKey in MemberCoupon.
	 */
	public long logId;
	
	public String couponKey;
	public int eventId;
	public int isDeleted;
	public int merchantId;
	public String name;
	public int storeId;
	public long updatedTime;	
	public long memberId;
	public String member;	
	public int leftCount;
}
