/*
 * Serializable coupon record keyed by couponId and tagged for the Coupons table, ordered by
 * issuedTime descending. Times are longs, while storeKeys, qrcode and the three custom fields are
 * plain strings with no format checks in this class.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "Coupons", orderBy = "issuedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon implements Serializable {

	private static final long serialVersionUID = 8442980415888625664L;

	@PrimaryKey(primaryKey = true, autoIncrement = false)	
	public int couponId;
	
	public int type;
	public String storeKeys;
	public long startTime;
	public long endTime;
	public String qrcode;
	public String picture;
	public String title;
	public String content;
	public String custom1;
	public String custom2;
	public String custom3;
	public long issuedTime;
	public long clearTime;
}
