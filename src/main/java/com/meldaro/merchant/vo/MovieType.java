/*
 * Serializable movie genre row keyed by typeId with a name; Movie.types holds these, and the Table
 * tag names MovieTypes with no ordering.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MovieTypes", orderBy = "", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieType implements Serializable {
	
	private static final long serialVersionUID = 1808345147886011916L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int typeId;

	public String name;
}
