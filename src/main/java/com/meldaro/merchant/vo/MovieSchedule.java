/*
 * Schedule of one movie at one store, whose itemList Jackson builds from ScheduleItem elements; it
 * has no Table tag, and toString returns storeName.
 */
package com.meldaro.merchant.vo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class MovieSchedule implements Serializable {

	private static final long serialVersionUID = -8120634890467569903L;
	
	public int movieId;
	
	public int storeId;
	
	public String storeName;

	@JsonDeserialize(contentAs = ScheduleItem.class)	
	public List<ScheduleItem> itemList;
	
    @Override
    public String toString() { return storeName; }
}
