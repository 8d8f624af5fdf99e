/*
 * MyBatis mapper whose insert methods each take a date string and write one statistic. They run at
 * platform, store or channel level, covering payments, refunds, withdrawal requests and split
 * amounts. Each returns its affected row count.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.domain.vo.FinancialVo;

public interface AskaStatMapper {

    /**
     * Platform-level totals come first: pay, refund and request amounts, then store and channel
     * real-time and accounting amounts and their refunds.
     */
    int insertPlatformPayAmountStat(String dateStr);

    int insertPlatformRefundAmountStat(String dateStr);

    int insertPlatformRequestAmountStat(String dateStr);

    int insertPlatformRetailAmountStat(String dateStr);

    int insertPlatformRetailAccountStat(String dateStr);

    int insertPlatformRetailRefundAmount(String dateStr);

    int insertPlatformRetailRefundAccount(String dateStr);

    int insertPlatformChannelAmount(String dateStr);

    int insertPlatformChannelAccount(String dateStr);

    int insertPlatformChannelRefundAmount(String dateStr);

    int insertPlatformChannelRefundAccount(String dateStr);

    /**
     * Per-store figures start here; per-channel figures follow from insertChannelAmount.
     */
    int insertRetailRealtimeAmount(String dateStr);

    int insertRetailAccount(String dateStr);

    int insertRetailRefund(String dateStr);

    int insertRetailAccountRefund(String dateStr);

    int insertRetailRequestCash(String dateStr);

    int insertChannelAmount(String dateStr);

    int insertChannelAccount(String dateStr);

    int insertChannelAmountRefund(String dateStr);

    int insertChannelAccountRefund(String dateStr);

    int insertChannelCashRequest(String dateStr);

    /**
     * The only method taking no date; it reads a single FinancialVo summary.
     */
    FinancialVo selectFinancialBalance();
}
