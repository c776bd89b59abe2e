/*
 * Serializable row for one gym schedule picture, tied to a store through storeId and keyed by
 * scheduleId, which its Table tag also names as the ascending order.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "GymSchedulePics", orderBy = "scheduleId", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GymSchedulePic implements Serializable {
	private static final long serialVersionUID = 2373112193828276755L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)	
	public int scheduleId;
	public int storeId;
	public String name;
	/**
	 * sort is a separate integer from the scheduleId ordering named in the Table tag.
	 */
	public int sort;
	public String filename;
	public String description;
	
	/**
	 * Returns name, which stays null until it is set.
	 */
	@Override
	public String toString(){
		return name;
	}
}
