/*
 * Name and URL pair tagged for the Link table ordered by name; unlike most rows here it has no
 * PrimaryKey field.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "Link", orderBy = "name", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link implements Serializable {

	private static final long serialVersionUID = -1362355457749832877L;
	public String url;
	public String name;
}
