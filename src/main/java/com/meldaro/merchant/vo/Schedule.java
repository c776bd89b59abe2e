/*
 * Holds one showing entry that links a movie to a theater, mapped to the Schedules table with
 * scheduleId as its key and no sort column. Its time slots arrive as a nested JSON list of
 * ScheduleItem objects.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * 放映场次
 */
@Table(name="Schedules", orderBy="", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule implements Serializable
{
	private static final long serialVersionUID = 8711740203860625488L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int scheduleId;
	public int movieId;
	public int theaterId;
	public String note;
	public String price;
	
	/**
	 * contentAs makes Jackson build ScheduleItem elements rather than generic maps; each item
	 * points back here through its own scheduleId.
	 */
	@JsonDeserialize(contentAs=ScheduleItem.class)
	public List<ScheduleItem> items;
}
