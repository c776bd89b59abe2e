/*
 * Serializable picture record for a product, filled from JSON by Jackson, with unknown properties
 * ignored.
 */
package com.meldaro.mobile.zanlife.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductPic implements Serializable {
	private static final long serialVersionUID = -7471929416137589226L;
	public int picId;
	public String name;
	public String description;
	public String filename;
}
