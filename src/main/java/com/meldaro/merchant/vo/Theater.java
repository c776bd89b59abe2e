/*
 * Names one theater inside a store, linked by storeId, mapped to the Theaters table keyed by
 * theaterId and ordered by sort; Schedule rows refer to it through theaterId.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 影厅
 */
@Table(name="Theaters", orderBy="sort", descending=false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Theater implements Serializable
{
	private static final long serialVersionUID = -3253725491929318799L;
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int theaterId;
	public int storeId;
	public String name;
	public int sort;
}
