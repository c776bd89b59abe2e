/*
 * Records one picture file of a store, linked by storeId and mapped to the StorePics table, with a
 * store's pictures listed by ascending sort. picId is supplied, not generated.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商店图片
 */
@Table(name="StorePics", orderBy="sort", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorePic implements Serializable
{
	private static final long serialVersionUID = -4180568097620794372L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int picId;
	public String name;
	public String description;
	public String filename;
	public int storeId;
	public int sort;
}
