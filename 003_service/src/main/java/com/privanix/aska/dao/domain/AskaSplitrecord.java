/*
 * Split row for one payment (payId), dividing payAmount between a store and a channel, with each
 * side's account, real-time and accounting amounts and split rule, plus refund totals.
 */
package com.privanix.aska.dao.domain;

import java.util.Date;

import lombok.Data;

/**
 * 分账记录, 退款时写一条金额相反的记录
 */
@Data
public class AskaSplitrecord {

    private Integer id;
    private Integer payId;
    private Integer payAmount;
    private String splitOrderId;
    private Integer recordType;
    private Integer refundOrderId;
    private Integer retailId;
    private String retailName;
    private String retailAccount;
    /**
     * retailAmount and channelAmount are String, while their real-time and accounting parts are
     * Integer, so summing them needs parsing.
     */
    private String retailAmount;
    private Integer retailRealtimeAmount;
    private Integer retailAccountAmount;
    private String retailSplitrule;
    private Integer channelId;
    private String channelName;
    private String channelAccount;
    private String channelAmount;
    private Integer channelRealtimeAmount;
    private Integer channelAccountAmount;
    private String channelSplitRule;
    private Integer status;
    private Integer refundTotal;
    private Integer hasRefund;
    private Integer refundRetail;
    private Integer refundChannel;
    private Date createTime;
}
