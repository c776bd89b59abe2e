/*
 * Serializable record of an event or coupon as seen by a member, filled by Jackson from JSON or
 * copied from a StoreEvent. The StoreEvent constructor copies only the event's descriptive, timing
 * and coupon-rule fields. Member-specific and bookkeeping fields such as redeemLogId, vcode,
 * leftCount, status, isDeleted, couponId, couponKey, merchantId, member, memberId and
 * lastUpdatedTime keep their defaults of 0 or null.
 */
package com.meldaro.mobile.zanlife.vo;

import com.meldaro.merchant.vo.StoreEvent;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberEvent implements Serializable {
    /**
     * A fixed id, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 2773713619706048243L;
    /**
     * 活动Id
     */
    public int eventId;
    /**
     * 活动名称
     */
    public String name;
    /**
     * 活动类型
     */
    public int eventType;
    /**
     * 活动图片Url
     */
    public String picture;
    /**
     * 详情图URL
     */
    public String detailPic;
    /**
     * 优惠券适用门店名称
     */
    public String storeName;
    /**
     * 用户每次领取有效期
     */
    public int couponUseLimit;
    /**
     * 用户总共可领张数
     */
    public int couponIssueLimit;
    /**
     * 活动详细介绍
     */
    public String detail;
    /**
     * 活动简述
     */
    public String brief;
    /**
     * 活动开始时间
     */
    public long  startTime;
    /**
     * 活动结束时间
     */
    public long endTime;
    /**
     * 加购SKU编号
     */
    public String skuNo;
    /**
     * 优惠方式
     */
    public int couponDiscountType;
    /**
     * 优惠金额
     */
    public float couponDiscount;
    /**
     * 优惠门槛
     */
    public float couponCondition;
    /**
     * 是否仅仅显示日期
     */
    public int onlyShowDate;
    /**
     * 商家启用的门店编号
     */
    public String enableStoreIds;
    /**
     * 背景颜色
     */
    public String bgColor;
    /**
     * 文字颜色
     */
    public String textColor;
    /**
     * 用户优惠券领取记录ID
     */
    public long  redeemLogId;
    /**
     * 用户核销码
     */
    public String vcode;
    public int leftCount;
    /**
     * 状态
     */
    public int status;
    /**
     * 是否已删除
     */
    public int isDeleted;
    /**
     * 优惠券Id
     */
    public long couponId;
    /**
     * 优惠券Key
     */
    public String couponKey;

    /**
     * 商家Id
     */
    public int merchantId;
    /**
     * 会员Key
     */
    public String member;
    /**
     * 会员Id
     */
    public long memberId;

    /**
     * 数据最后更新时间
     */
    public long lastUpdatedTime;

    /**
     * No-argument constructor for Jackson, which creates the object and then sets its fields.
     */
    public MemberEvent()
    {
    }

    /**
     * e is dereferenced at once, so it must not be null; all 20 assignments are plain field
     * copies.
     */
    public MemberEvent(StoreEvent e)
    {
        this.name = e.name;
        this.eventId = e.eventId;
        this.eventType = e.eventType;
        this.picture = e.picture;
        this.detailPic = e.detailPic;
        this.storeName = e.storeName;
        this.couponUseLimit = e.couponUseLimit;
        this.couponIssueLimit = e.couponIssueLimit;
        this.detail = e.detail;
        this.brief = e.brief;
        this.startTime = e.startTime;
        this.endTime = e.endTime;
        this.skuNo = e.skuNo;
        this.couponDiscountType = e.couponDiscountType;
        this.couponDiscount = e.couponDiscount;
        this.couponCondition = e.couponCondition;
        this.onlyShowDate = e.onlyShowDate;
        this.enableStoreIds = e.enableStoreIds;
        this.bgColor = e.bgColor;
        this.textColor = e.textColor;
    }

}
