/*
 * Describes one numbered resource of a store, with a name, a picture and three free-text notes. It
 * maps to the StoreResources table by resourceId, is listed in ascending sort order, and links to
 * a Store through storeId.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商店资源
 */
@Table(name="StoreResources", orderBy="sort", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreResource implements Serializable
{
	private static final long serialVersionUID = -7967807622141322989L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int resourceId;
	public int storeId;
	public String resNo;
	public String description;
	public String name;
	public String picture;
	public String note1;
	public String note2;
	public String note3;
	public int sort;
}
