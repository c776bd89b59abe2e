/*
 * One prepaid-card ledger line: actionType holds one of the four ACTION_TYPE codes, changeValue is
 * the amount moved and orderNo links it to an order. Unlike most classes here, it has no Table
 * tag.
 */
package com.meldaro.merchant.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberPrepaidRecord implements Serializable {

    // 充值
    public final static int ACTION_TYPE_FILL = 1;
    
    // 消费
    public final static int ACTION_TYPE_USE = 2;
    
    // 退款
    public final static int ACTION_TYPE_RETURN_USE = 4;
    
    // 回冲
    public final static int ACTION_TYPE_RETURN_FILL = 3;

    private static final long serialVersionUID = 1482060113809171850L;

    
    // 流水号详情编号
    public long recordId;
    
    // 商家编号
    public int merchantId;
    
    // 会员编号
    public long memberId;
    
    // 操作时间
    public long updatedTime;
    
    // 余额
    public float balance;
    
    // 消费／充值金额
    public float changeValue;
    
    public int eventId;
    
    // 关联的订单编号
    public String orderNo;
    
    // 流水类型
    public int actionType;
}
