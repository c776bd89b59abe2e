/*
 * Serializable KTV song record keyed by songId and tagged for the KTVSongs table, whose ordering
 * is hitCount descending.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "KTVSongs", orderBy = "hitCount", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KTVSong implements Serializable {
	private static final long serialVersionUID = 9208501640307906887L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)	
	public int songId;
	/**
	 * number is a String, so leading zeros are kept as written.
	 */
	public String number;
	public String name;
	public String singer;
	public int type;
	public long issuedTime;
	public int hitCount;
}
