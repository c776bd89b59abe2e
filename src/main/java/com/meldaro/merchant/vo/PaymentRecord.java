/*
 * Serializable payment line for a member's card at one merchant store, holding client and system
 * serial numbers, cost and refund. It is tagged for PaymentRecord ordered by lastUpdatedTime
 * descending, and MemberRewardLog.paymentRecordId refers to it.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "PaymentRecord", orderBy = "lastUpdatedTime", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentRecord implements Serializable {

    private static final long serialVersionUID = 2482286574259192849L;

    public long paymentRecordId;
    
    public long memberId;
    
    public String member;
    
    public long cardId;
    
    public String clientSn;

    public String systemSn;
    
    // 完成时间
    public String tradeTime;
    
    // 消费
    public float cost;
    
    // 退款类型
    public int refundType;
    
    // 退款
    public float refund;
    
    // 商家编号
    public int merchantId;
    
    // 门店编号
    public int storeId;
    
    
    public long updatedUserId;
    
    public long lastUpdatedTime;
    
    public String cardNum;
    
    public String note;
}
