/*
 * Log line for a reward change, linked to a MemberReward by rewardId and to a PaymentRecord by
 * paymentRecordId, and tagged for MemberRewardLog ordered newest first.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "MemberRewardLog", orderBy = "lastUpdatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberRewardLog implements Serializable {

    private static final long serialVersionUID = 2482286574259192849L;

    public long rewardLogId;
    
    public long rewardId;
    
    public int eventId;
    
    public int isDeleted;
    
    public int merchantId;

    public String name;
    
    public String storeName;

    public long memberId;
    
    public String member;
    
    public long paymentRecordId;
    
    public long lastUpdatedTime;
    
     // 返攒金额
    public float rewardCash;
    
    // 消费满足条件金额
    public float rewardCondition;
    
    /**
     * The a and b pairs record two sets of usedReward and amount values, and nothing in this class
     * computes or checks them.
     */
    public float aUsedReward;
    
    public float aAmount;
    
    public float bUsedReward;
    
    public float bAmount;
}
