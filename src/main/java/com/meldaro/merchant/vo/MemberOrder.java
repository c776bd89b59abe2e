/*
 * Serializable member order keyed by orderId that holds its tickets as a list. The two getters
 * derive counts from that list on each call instead of storing them.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@Table(name = "MemberOrder", orderBy = "issuedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberOrder implements Serializable {

	private static final long serialVersionUID = -6819994663600880180L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)	
	public long orderId;
	
	public int eventId;
	public String name;
	public String picture;
	public String detailPic;
	public String detail;
	public String brief;
	public String storeName;
	public String skuNo;
	public long memberId;
	public long issuedTime;
	public long startTime;
	public long endTime;
	public long cancelTime;
	public float totalPrice;
	public int isCancel;
	public String member;
	public String enableStoreIds;

	/**
	 * contentAs makes Jackson build each list element as a MemberTicket.
	 */
	@JsonDeserialize(contentAs = MemberTicket.class)
	public List<MemberTicket> tickets;
	
	/**
	 * Counts tickets not yet redeemed, treating a redeemedTime above 0 as redeemed. For example,
	 * tickets with redeemedTime 0, 0 and a positive time give 3 - 1 = 2. A null list gives 0, the
	 * same as an empty one.
	 */
	public int getLeftCount() {
		int totalCount = 0;
		int redeemedCount = 0;
		if(tickets != null) {
			totalCount = tickets.size();
			for(int i =0 ; i < totalCount; i++) {
				redeemedCount += (tickets.get(i).redeemedTime>0)? 1: 0;
			}
			return totalCount - redeemedCount;
		} else {
			return 0;
		}
	}
	/**
	 * List size, or 0 when tickets is null.
	 */
	public int getTotalCount() {
		int totalCount = 0;
		if(tickets != null) {
			totalCount = tickets.size();}
		return totalCount;
	}
}
