/*
 * Serializable city row keyed by cityId and tagged for the Cities table. Jackson skips unknown
 * JSON properties when reading it, and toString returns the name, which is null until set.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "Cities", orderBy = "", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class City implements Serializable {	
    private static final long serialVersionUID = -5728134747107961417L;
    /**
     * Area codes kept as constants; area is a free string, so nothing here limits it to these two
     * values.
     */
    public static final String AREA_TAIYUAN = "taiyuan";
    public static final String AREA_TW = "tw";
    
    @PrimaryKey(primaryKey = true, autoIncrement = false)
    public int cityId;
    public String name;
    public String area;
  
    @Override
    public String toString() {
        return name;
    }
}
