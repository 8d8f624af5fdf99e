/*
 * Declares a check that takes a coupon code and returns the matching channel coupon record.
 */
package com.privanix.aska.service;

import com.privanix.aska.dao.domain.AskaChannelcouponnos;

public interface CouponService {

	//校验优惠券
	AskaChannelcouponnos checkCoupon(String couponCode);

}
