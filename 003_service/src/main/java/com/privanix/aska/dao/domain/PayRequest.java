/*
 * Payment request row with order identifiers, payer, item with its channel and store, amounts,
 * payment status and transaction, split flag, client type, callback URL, raw request and response
 * bodies, and refund totals.
 */
package com.privanix.aska.dao.domain;

import java.util.Date;

import lombok.Data;

/**
 * 支付请求
 */
@Data
public class PayRequest {

    private Integer id;
    private String orderSn;
    private String orderId;
    private String openId;
    private String mobile;
    private Integer itemType;
    private String itemId;
    private String itemName;
    private String itemChannel;
    private String useCouponId;
    /**
     * retailId is a String here, but it is an Integer on AskaSplitrecord and in the store tables.
     */
    private String retailId;
    private String retailName;
    private Integer channelId;
    private Integer amount;
    private Integer payAmount;
    private Integer payStatus;
    private String transactionId;
    private Date payTime;
    private Integer cansplit;
    private String clientType;
    private String callbackUrl;
    private String requestBody;
    private String responseBody;
    private Integer refundTotal;
    private Integer hasRefund;
    private Date createTime;
}
