/*
 * Declares profit-sharing operations: register split receivers for a branch and coupon or by
 * merchant id, split a paid order's amount, query the result of a finished split, and handle a
 * return by pay and refund ids. DelayNotifyComponent calls profitSharing with fields read from a
 * paid PayRequest.
 */
package com.privanix.aska.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.crypto.IllegalBlockSizeException;

public interface ProfitSharingService {

	void addSplitReceivers(String clientType, Long retailId,
			String couponNo) throws IllegalBlockSizeException, IOException;

	void addProfitReceivers(String clientType, 
			String accountType, String mchId, String name) throws IllegalBlockSizeException, IOException;

	void profitSharing(String clientType,
			String orderSn, String transactionId,Integer payAmount, Long retailId, String useCouponId);
	/**
	 * 订单执行完毕后,调用该接口,查询分账结果
	 * @param orderSn
	 * @param transactionId
	 * @return
	 */
	JSONObject queryProfit(String orderSn,String transactionId);

	void returnOrder(Integer payId, Integer refundId);


}
