/*
 * Channel row with owner, payout account details, split settings, status, balance, counters for
 * income, refunds and cash-out, and payee identity image fields.
 */
package com.privanix.aska.dao.domain;

import lombok.Data;

/**
 * 渠道
 */
@Data
public class AskaChannels {

    private Integer id;
    private String name;
    private Integer ownerId;
    private String account;
    private String accountName;
    private String accountType;
    private String relation;
    private String tripartite;
    private Integer tripvalue;
    private Integer cashSplit;
    private Integer realtimeSplit;
    private String status;
    /**
     * These counters are Integer; AskaChannelsMapper.updateAccounts writes splitIncome and
     * accountingIncome for a given id.
     */
    private Integer balance;
    private Integer splitIncome;
    private Integer accountingIncome;
    private Integer splitRefund;
    private Integer accountingRefund;
    private Integer cashOut;
    private String payeeName;
    private String idCardPhoto;
    private String bankCardFront;
    private String bankCardBack;
}
