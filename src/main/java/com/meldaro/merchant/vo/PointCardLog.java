/*
 * Log line for a change to a PointCard, matched by cardKey. actionType holds one of the
 * ACTION_TYPE codes, and aPoint and bPoint hold two point figures for each entry. It is tagged for
 * PointCardLog ordered by updatedTime descending.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "PointCardLog", orderBy = "updatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointCardLog implements Serializable {

	// 充值
	public final static int ACTION_TYPE_ADD_POINT = 1;

	// 扣除 
	public final static int ACTION_TYPE_DEDUCT_POINT = 2;

	// 转换 
	public final static int ACTION_TYPE_CHANGE_POINT = 4;

	/**
	 * The codes skip 3: the set is 1, 2, 4, 5 and 6.
	 */
	public final static int ACTION_TYPE_DELETE_POINT = 5;

	public final static int ACTION_TYPE_FREE_POINT = 6;

	private static final long serialVersionUID = 2482286574259192849L;

    public long logId;
    
    public String cardKey;
    public int eventId;
    public long memberId;
    public String member;
    public int merchantId;
    public String name;
    public int storeId;
    public int actionType;
    public int aPoint;
    public int bPoint;
    public long updatedTime;
    public String updatedUser;
    public long updatedUserId;
}
