/*
 * Holds one on-sale entry, a value and its label, mapped to table onk_OnSale; Jackson skips
 * unknown JSON fields when reading it.
 */
package com.meldaro.merchant.model;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table( name = "onk_OnSale", orderBy = "", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true )
public class OnSaleItem implements Serializable {

	public String value;
	public String label;

}
