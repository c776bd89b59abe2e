/*
 * Serializable sales report row for a merchant store on a given year, month and day, tagged for
 * RptMonthlySale with no ordering.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "RptMonthlySale", orderBy = "", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RptMonthlySale implements Serializable {
	private static final long serialVersionUID = 9014947027365228109L;
	
	public int merchantId;
	public String storeNo;
	public int year;
	public int month;
	public int day;
	/**
	 * The ta fields are float amounts and the rc fields below are int counts.
	 */
	public float ta;
	public float taCash;
	public float taBC;
	public float taPP;
	public int trc;
	public int crc;
	public int rrc;
	
}
