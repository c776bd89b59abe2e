/*
 * One ticket of a MemberOrder, keyed by ticketId and linked back by orderId;
 * MemberOrder.getLeftCount treats a redeemedTime above 0 as redeemed.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MemberTicket", orderBy = "createdTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberTicket implements Serializable {

	private static final long serialVersionUID = 2460907104022156841L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)	
	public long ticketId;
	
	public String vcode;
	public long createdTime;
	public long orderId;
	public long redeemedTime;
	public int redeemStoreId;
	public int status;
	
	/**
	 * Can hold the owning order as an object in addition to orderId.
	 */
	public MemberOrder order;
}
