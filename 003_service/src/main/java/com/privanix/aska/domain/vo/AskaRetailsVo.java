/*
 * Holds one retail shop's payee account and money counters, shaped like AskaChannelsVo but keyed
 * by retailId instead of channelId.
 */
package com.privanix.aska.domain.vo;

import lombok.Data;

/**
 * 门店列表与余额
 */
@Data
public class AskaRetailsVo {

    private Integer retailId;
    private String retailName;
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
