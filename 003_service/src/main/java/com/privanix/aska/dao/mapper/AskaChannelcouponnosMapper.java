/*
 * MyBatis mapper for channel coupon codes: insert one, fetch one by its code, list all codes for a
 * channel.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.AskaChannelcouponnos;

import java.util.List;

public interface AskaChannelcouponnosMapper {

    int insertSelective(AskaChannelcouponnos record);

    AskaChannelcouponnos searchAllByCouponNo(String couponNo);

    List<AskaChannelcouponnos> listByChannelId(Integer channelId);
}
