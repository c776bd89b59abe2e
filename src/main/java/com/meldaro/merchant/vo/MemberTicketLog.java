/*
 * Flat ticket view that merges ticket fields with order text; it has no Table, Jackson or
 * Serializable markers.
 */
package com.meldaro.merchant.vo;

// 该类不需要持久化
public class MemberTicketLog {
	
	public long ticketId;
	
	public String name;
	public String detail;
	public String detailPic;
	public String brief;
	public String picture;
	public long startTime;
	public long endTime;

	public long orderId;
	public long memberId;
	public long createdTime;
	public long redeemedTime;
	public int redeemStoreId;
	public String member;
}
