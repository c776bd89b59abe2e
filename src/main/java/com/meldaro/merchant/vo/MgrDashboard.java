/*
 * Six integer counts for a manager dashboard, tagged for MgrDashboard; every field is an int, so
 * each count tops out at Integer.MAX_VALUE.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MgrDashboard", orderBy = "", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MgrDashboard implements Serializable {
	
	private static final long serialVersionUID = 3792664519186180875L;
	
	public int memberAmount;
	public int newMemberAmount;
	public int couponAmount;
	public int transAmount;
	public int exchangeAmount;
	public int pointAmount;
}
