/*
 * Serializable prepaid card of one member at one merchant store, keyed by cardId and tagged for
 * MemberPrepaidCard ordered by updatedTime descending; it copies store display fields beside the
 * balance.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MemberPrepaidCard", orderBy = "updatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberPrepaidCard implements Serializable {

	private static final long serialVersionUID = 1292787842981225362L;

	@PrimaryKey(primaryKey = true, autoIncrement = false)		
	public long cardId;
	
	public long memberId;
	public int merchantId;
	public int storeId;
	public String storeName;
	/**
	 * balance is a float, so repeated top-ups and spends can drift by small rounding amounts.
	 */
	public float balance;
	/**
	 * isSuspend is an int flag, not a boolean.
	 */
	public int isSuspend;
	public long updatedTime;
	public float sort;
	public String storeDiscount;
	public String storeCost;
	public String storePicUrl;
	public String storeImg;
	public int storeRate;
	public String vcode;
}
