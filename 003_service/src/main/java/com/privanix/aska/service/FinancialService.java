/*
 * Declares a balance lookup that takes no arguments and returns a FinancialVo.
 */
package com.privanix.aska.service;

import com.privanix.aska.domain.vo.FinancialVo;

public interface FinancialService {
    //余额
    FinancialVo getBalance();
}
