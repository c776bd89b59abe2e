/*
 * Serializable reservation request from a member for a store, holding contact details, party size
 * and appointment time with a copy of the store's address, phone and position. It is tagged for
 * Reservations ordered by requestTime descending.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "Reservations", orderBy = "requestTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reservation implements Serializable {
	private static final long serialVersionUID = -7308184099503157224L;
	/**
	 * Unlike every other key in these classes, this one is marked autoIncrement.
	 */
	@PrimaryKey(primaryKey = true, autoIncrement = true)	
	public long reservationId;
	public long requestTime;
	public long requestMember;
	public String requestTel;
	public String requestName;
	public String gender;
	public int requestType;
	public long appointmentTime;
	public int peopleCount;
	public String storeKey;
    public String storeAddress;
	public int merchantId;
	public String  storeName;
	public String  storeTel;
	public float  storeLat;
	public float   storeLon;
	public String addInfo;
	/**
	 * isBox is an int flag, not a boolean.
	 */
	public int isBox;
}
