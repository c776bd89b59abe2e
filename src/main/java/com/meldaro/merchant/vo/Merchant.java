/*
 * Serializable merchant record with its login user and app names for iOS and Android, tagged for
 * the Merchant table with no ordering and no PrimaryKey field.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "Merchant", orderBy = "", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Merchant implements Serializable {

	private static final long serialVersionUID = -219700438976360595L;
	public int merchantId;
	public String name;
	public long loginUserId;
	public String iOSName;
	public String androidName;
	public int padAuth01;
	
	/**
	 * An array of picture names that stays null until it is set.
	 */
	public String[] eventPicNames;
}
