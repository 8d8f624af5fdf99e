/*
 * Pages two lists filtered by the same OrderDto: payment requests as orders and split records as
 * payments. Each method calls PageHelper.startPage right before its single mapper query, and
 * PageInfo then reads the page and total count that PageHelper attached to the result list.
 */
package com.privanix.aska.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.privanix.aska.dao.domain.AskaSplitrecord;
import com.privanix.aska.dao.domain.PayRequest;
import com.privanix.aska.dao.mapper.AskaSplitrecordMapper;
import com.privanix.aska.dao.mapper.PayRequestMapper;
import com.privanix.aska.domain.dto.OrderDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.service.OrderService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 订单与返利查询, 按门店或渠道过滤, 最新的在前
 */
@Service
public class OrderServiceImpl implements OrderService {

    @Resource
    private PayRequestMapper payRequestMapper;

    @Resource
    private AskaSplitrecordMapper askaSplitrecordMapper;

    @Override
    public PageUtils getOrderList(OrderDto orderDto) {
        PageHelper.startPage(orderDto.getPageNum(), orderDto.getPageSize());
        List<PayRequest> list = payRequestMapper.listOrders(orderDto);
        // The raw PageInfo constructor takes page number, size and total from the Page list
        // returned under startPage; without startPage it would treat the whole list as one page.
        PageInfo<PayRequest> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public PageUtils queryPayment(OrderDto orderDto) {
        PageHelper.startPage(orderDto.getPageNum(), orderDto.getPageSize());
        List<AskaSplitrecord> list = askaSplitrecordMapper.listSplitRecords(orderDto);
        PageInfo<AskaSplitrecord> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }
}
