/*
 * Serializable photo row keyed by photoId and linked to a Movie by movieId, tagged for MoviePhotos
 * with no ordering; filename is a bare string.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MoviePhotos", orderBy = "", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoviePhoto implements Serializable {
	
	private static final long serialVersionUID = -817868009096317382L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int photoId;
	
	public int movieId;
	public String filename;
}
