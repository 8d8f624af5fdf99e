/*
 * Returns the platform-wide retail and channel money totals from a single stat-mapper query, with
 * no computation in this class.
 */
package com.privanix.aska.service.impl;

import com.privanix.aska.dao.mapper.AskaStatMapper;
import com.privanix.aska.domain.vo.FinancialVo;
import com.privanix.aska.service.FinancialService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class FinancialServiceImpl implements FinancialService {

    @Resource
    private AskaStatMapper askaStatMapper;

    @Override
    public FinancialVo getBalance() {
        return askaStatMapper.selectFinancialBalance();
    }
}
