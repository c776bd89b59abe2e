/*
 * Groups a member, a time and three log objects into one report entry.
 */
package com.meldaro.merchant.vo;

public class TransactionRpt {
	public String member;
	public MemberCouponLog couponLog;
	public MemberTicketLog ticketLog;
	public PointCardLog pointCardLog;
	public long time;
}
