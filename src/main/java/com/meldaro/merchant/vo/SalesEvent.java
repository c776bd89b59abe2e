/*
 * Carries one promotional event as public fields. The @Table annotation maps it to the SalesEvents
 * table, with issuedTime as a descending sort key and eventId as a primary key that is not
 * auto-incremented. The TYPE_ constants are the codes held in eventType, and the
 * COUPON_DISCOUNT_TYPE_ constants are the codes for couponDiscountType. JSON properties that match
 * no field are skipped rather than rejected. StoreEvent extends this class and copies most of
 * these fields in its constructor.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 优惠活动
 */
@Table(name="SalesEvents", orderBy="issuedTime", descending=true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SalesEvent implements Serializable
{
    /**
     * Fixed so serialized instances stay readable across builds; changing it makes earlier
     * serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1660355657849832877L;
    
    // 普通优惠券
    public static final int TYPE_COUPON = 3;
    
    // 充值卡
    public static final int TYPE_PREPAID_TICKET = 6;
    
    // 普通类型
    public static final int TYPE_NORMAL = 0;

    // 海报(新闻/促销等)
    public static final int TYPE_INTRO_BANNER = 13;
    
    public static final int TYPE_APP_BANNER = 9;

    public static final int TYPE_RECOMMAND_STORE = 10;

    // 礼品券
    public static final int TYPE_PROMO_GIFT_COUPON = 103;

    // 积分卡
    public static final int TYPE_POINT_CARD = 1;

    // 电子小票
    public static final int TYPE_RECEIPT = 5;

    // 积分增值
    public static final int TYPE_REWARD_CASH = 2;

    // 购买赠送
    public static final int TYPE_PURCHASE_GIFT = 7;

    // 绑定赠送
    public static final int TYPE_REWARD_CARD = 8;

    // 星级活动
    public static final int TYPE_STAR_EVENT = 11;

    public static final int TYPE_LUCKY_MEN = 12;

    // 充值礼品券
    public static final int TYPE_PROMO_GIFT_PREPAID_TICKET = 106;
    
    // 票券
    public static final int TYPE_TICKET = 4;
    
    //功夫之星套票
    public static final int TYPE_FUNSTAR_SP = 14;

    public static final int TYPE_LEVEL_UP_COUPON = 303;
    
    public static final int TYPE_PUSH_GIFT_COUPON = 203;
    
    /**
     * The codes 0 to 14 and 103, 106, 203, 303 and 403 are all distinct, so one eventType value
     * picks exactly one type; a new code must not reuse any of them.
     */
    public static final int TYPE_LOTTERY_PRIZE = 403;

    // 商店号
    public String storeKeys;
    
    // 商家id
    public int merchantId;
    
    /**
     * Only these two values are defined for couponDiscountType, and couponDiscount is read
     * according to which one is set.
     */
    public static final int COUPON_DISCOUNT_TYPE_PERCENTAGE = 1;
    public static final int COUPON_DISCOUNT_TYPE_COST       = 2;

    // 属性0
    @PrimaryKey(primaryKey = true, autoIncrement = false)
    public int eventId;

    public String name;

    public String brief;
    
    public String detail;
    
    public String picture;
    
    public int onlyShowDate;

    public String detailPic;

    public long startTime;

    public long endTime;

    public long issuedTime;

    public long clearTime;
    
    // 活动类型
    public int eventType;
    
    /**
     * The StoreEvent(SalesEvent) constructor does not copy this field, nor bgColor, extInfoA,
     * extInfoB or lotteryLogId, so they stay null or 0 in the copy.
     */
    public String textColor;
    
    public String bgColor;
    
    // 属性1
    // 充值时的总计点数
    public int totalPoints;

    // 积分增值的条件
    public float rewardCondition;

    // 积分增值的金额
    public float rewardCash;

    // 同一个优惠券在每次交易最多可使用的数量
    public int couponUseLimit;

    // 是否显示摇一摇活动
    public int isShowShake;
    
    // 用户必须要达到这个用户等级才可以使用这个optEvent
    public int eventLevel;
    
    // 哪几个商铺可以使用该optEvent
    public String enableStoreIds;
    
    // 属性2
    //券限发数量
    public int couponIssueLimit;
    
    //套票销售价格
    public float price;
    
    //套票限制数量
    public int ticketQty;
    
    //第三方产品代码
    public String skuNo;
    
    //优惠劵折扣类型（1，％打折，2，满多少钱减多少）
    public int couponDiscountType;
    
    //优惠劵折扣内容
    public float couponDiscount;
   
    //同一笔订单可购次数
    public int ticketLimit;
    
    //优惠劵使用条件
    public float couponCondition;
    
    public int applyRule1;
    
    public int applyRule2;
    
    public int applyRule3;
    
    public float origPrice;

    public int mposReceiptLimit;

    public int kioskReceiptLimit;

    public String extInfoA;

    public String extInfoB;

    public long lotteryLogId;

}
