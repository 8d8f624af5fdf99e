/*
 * Holds one channel's payee account and money counters; getBalance in ChannelServiceImpl builds
 * it, summing the split and income totals and negating refunds.
 */
package com.privanix.aska.domain.vo;

import lombok.Data;

/**
 * 渠道列表与余额
 */
@Data
public class AskaChannelsVo {

    private Integer channelId;
    private String channelName;
    private String account;
    private String accountName;
    private String accountType;
    private String relation;
    private Integer balance;
    private Integer totalSplit;
    private Integer totalRefund;
    private Integer totalIncome;
    private Integer totalCashOut;
}
