/*
 * Serializable menu entry keyed by itemId and grouped under a MenuType through typeId; it is
 * tagged for MenuItems ordered by sort ascending, and toString returns name.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MenuItems", orderBy = "sort", descending = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItem implements Serializable {

	private static final long serialVersionUID = -3393533274282423976L;
	
	@PrimaryKey(primaryKey = true, autoIncrement = false)
	public int itemId;
		
	public int typeId;
    public String name;
	public String label;
    public String description;
    /**
     * price is free text, so this class neither checks it nor adds it up.
     */
    public String price;
    public int sort;
    public String note;
    public String picture;
    /**
     * addInfo1 to addInfo4 are untyped extra strings.
     */
    public String addInfo1;
    public String addInfo2;
    public String addInfo3;
    public String addInfo4;
    
	@Override
	public String toString() {
		return name;
	}
}
