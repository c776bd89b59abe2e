/*
 * Serializable cash-back reward held by a member, keyed by rewardId and tagged for MemberReward
 * ordered by lastUpdatedTime descending. It stores the reward cash and its spending condition with
 * the currentAmount and usedReward figures.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MemberReward", orderBy = "lastUpdatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberReward implements Serializable {

    private static final long serialVersionUID = -219700438976360595L;

    @PrimaryKey(primaryKey = true, autoIncrement = false)   
    public long rewardId;
    public long lastUpdatedTime;
    public int eventId;
    public int isDeleted;
    public int merchantId;
    public String name;
    public String storeName;
    public String picture;
    public long memberId;
    public String member;
    /**
     * All money fields are float, so exact equality checks on them fail after arithmetic.
     */
    public float rewardCash;
    public float rewardCondition;
    public float currentAmount;
    public float usedReward;
    public String detailPic;
}
