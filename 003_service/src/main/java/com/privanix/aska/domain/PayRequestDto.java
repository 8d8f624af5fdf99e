/*
 * Parameters for pay, refund and query calls: order and payment ids, user, phone, channel, amount,
 * callback, client type, coupon, item, store, message and a success flag.
 */
package com.privanix.aska.domain;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 支付、退款与查询的请求参数
 */
@Data
public class PayRequestDto {

    private String orderId;
    private String orderNo;
    private String paymentId;
    private String userId;
    private String phoneNo;
    private String channel;
    /**
     * This amount is a BigDecimal, while PayRequest stores Integer amounts, so it must be
     * converted before storing.
     */
    private BigDecimal amount;
    private String callBackUrl;
    private String clientType;
    private String couponId;
    private String couponType;
    private String itemId;
    private String orderType;
    private String retailId;
    private String retailName;
    private String message;
    private Boolean paySuccess;
}
