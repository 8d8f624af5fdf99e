/*
 * Refund row tying a refund number to an order's orderSn, with amount, message and creation and
 * modification times.
 */
package com.privanix.aska.dao.domain;

import java.util.Date;

import lombok.Data;

/**
 * 退款记录
 */
@Data
public class RefundOrder {

    private Integer id;
    private String orderSn;
    private String refundOrderSn;
    private Integer refundAmount;
    private String message;
    private Date createTime;
    private Date modifiedTime;
}
