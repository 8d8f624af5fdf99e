/*
 * Declares two paged queries filtered by an OrderDto: withdrawal records and rebate payment
 * records.
 */
package com.privanix.aska.service;

import com.privanix.aska.domain.dto.OrderDto;
import com.privanix.aska.domain.utils.PageUtils;

public interface OrderService {
    //全部提现记录｜批量｜分判
    PageUtils getOrderList(OrderDto orderDto);
    //查询返利信息
	PageUtils queryPayment(OrderDto orderDto);
}
