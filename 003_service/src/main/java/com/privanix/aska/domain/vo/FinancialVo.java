/*
 * Holds Long totals over all retail shops and all channels; FinancialServiceImpl returns it
 * straight from AskaStatMapper.
 */
package com.privanix.aska.domain.vo;

import lombok.Data;

/**
 * 全部门店与渠道的合计
 */
@Data
public class FinancialVo {

    private Long retailBalance;
    private Long retailIncome;
    private Long retailRefund;
    private Long retailCashOut;
    private Long channelBalance;
    private Long channelIncome;
    private Long channelRefund;
    private Long channelCashOut;
}
