/*
 * Serializable trailer row keyed by previewId and linked to a Movie through movieId, tagged for
 * MovieTrailers with no ordering; url is a plain string.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MovieTrailers", orderBy = "", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieTrailer implements Serializable {
	
	private static final long serialVersionUID = -6483540511112539858L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int previewId;
	
	public int movieId;
	public String url;
}
