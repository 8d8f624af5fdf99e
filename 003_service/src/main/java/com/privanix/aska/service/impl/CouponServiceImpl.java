/*
 * Looks up a channel coupon-number row by its code, passing straight through to the mapper whose
 * rows ChannelServiceImpl.addChannelNo creates.
 */
package com.privanix.aska.service.impl;

import com.privanix.aska.dao.domain.AskaChannelcouponnos;
import com.privanix.aska.dao.mapper.AskaChannelcouponnosMapper;
import com.privanix.aska.service.CouponService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CouponServiceImpl implements CouponService {

    @Resource
    private AskaChannelcouponnosMapper askaChannelcouponnosMapper;

    @Override
    public AskaChannelcouponnos checkCoupon(String couponCode) {
        return askaChannelcouponnosMapper.searchAllByCouponNo(couponCode);
    }
}
