/*
 * Serializable movie record keyed by movieId, holding lists of photo and trailer strings plus its
 * MovieType entries, and tagged for Movies with no ordering. toString returns cname.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@Table(name = "Movies", orderBy = "", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Movie implements Serializable {
	
	private static final long serialVersionUID = 8707424916118623479L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int movieId;
	
	public String cname;
	public String ename;
	public String lang;
	public String region;
	public long releaseDate;
	public int length;
	public String poster;
	public String directedBy;
	public String starring;
	public String distributors;
	public String intro;
	public int hitCount;
	/**
	 * typeIds is a plain string kept beside the types list, and nothing here keeps the two in
	 * step.
	 */
	public String typeIds;

	public List<String> photos;
	
	public List<String> trailers;
	
	/**
	 * Jackson builds each element of types as a MovieType.
	 */
	@JsonDeserialize(contentAs = MovieType.class)
	public List<MovieType> types;

	
	@Override
    public String toString() { return cname; }
}
