/*
 * Holds one play time that belongs to a Schedule, linked by scheduleId, and maps it to the
 * ScheduleItems table keyed by itemId.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 放映场次的时间
 */
@Table(name="ScheduleItems", orderBy="", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleItem implements Serializable
{
	private static final long serialVersionUID = -5437741621818185764L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int itemId;
	public int scheduleId;
	public String playTime;
	
	@Override
	public String toString()
    {
		// Shows the item as its raw playTime string, so a list of items prints as times; returns
		// null when playTime is unset.
		return playTime;
    }
}
