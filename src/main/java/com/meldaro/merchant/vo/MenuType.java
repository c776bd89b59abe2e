/*
 * Serializable menu category keyed by typeId, which MenuItem.typeId refers to; it is tagged for
 * MenuTypes ordered by sort ascending, and toString returns the name.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MenuTypes", orderBy = "sort", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuType implements Serializable {

	private static final long serialVersionUID = 3771539641093089461L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int typeId;
	
    public int sort;
    public String name;
	
	@Override
	public String toString() {
		return name;
	}
}
