/*
 * MyBatis mapper for payment requests. It inserts them, updates them selectively and looks them up
 * by id, orderId or orderSn, or only successful ones by orderId. It also queries by mobile, lists
 * with paging through OrderDto, and lists coupons for a channel.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.PayRequest;
import com.privanix.aska.domain.dto.OrderDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PayRequestMapper {

    int insertSelective(PayRequest record);

    int updateByPrimaryKeySelective(PayRequest record);

    PayRequest selectByPrimaryKey(Long id);

    PayRequest selectByOrderId(String orderId);

    PayRequest selectByOrderSn(String orderSn);

    PayRequest selectPaySuccessByOrderId(String orderId);

    List<PayRequest> selectByUser(@Param("mobile") String mobile, @Param("payStatus") Integer payStatus, @Param("itemType") Integer itemType);

    List<PayRequest> selectByMobileAndOrderId(@Param("mobile") String mobile, @Param("orderId") String orderId);

    List<PayRequest> listOrders(OrderDto orderDto);

    List<PayRequest> listCoupons(Integer channelId);
}
