/*
 * Serializable points card of a member for an event, keyed by the string cardKey and tagged for
 * PointCard ordered by lastUpdatedTime descending. It holds the point count, the user who last
 * changed it, the event display text and the valid time span.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "PointCard", orderBy = "lastUpdatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointCard implements Serializable {

    private static final long serialVersionUID = -219700438976360595L;

    @PrimaryKey(primaryKey = true, autoIncrement = false)   
    public String cardKey;

    public long lastUpdatedTime;
    public String member;
    public long memberId;
    public int eventId;
    public int isDeleted;
    public int isUsed;
    public int merchantId;
    public String name;
    public int storeId;
    public String storeName;
    public String lastUpdatedUser;
    public long lastUpdatedUserId;
    public String picture;
    public String brief;
    public String detailPic;
    public String detail;
    public long startTime;
    public long endTime;
    public String enableStoreIds;
    /**
     * point and totalPoints are separate ints, and nothing here derives one from the other.
     */
    public int point;
    
    public int totalPoints;
}
