package com.privanix.aska.service;

import com.privanix.aska.domain.PayRequestDto;
import com.privanix.aska.domain.ResponseResult;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.JDOMException;

/**
 * Payment contract. prePay and queryOrder take the item type as well as the request. refund may
 * throw any checked exception. payNotify reads the callback from the servlet request and writes
 * its reply straight to the response.
 */
public interface PayService {

	/**
	 * 下单-支付
	 */
	ResponseResult prePay(PayRequestDto payRequestDto, Integer itemType);

	/**
	 * 退款
	 * 
	 * @param payRequestDto
	 * @return
	 */

	ResponseResult refund(PayRequestDto payRequestDto) throws Exception;

	/**
	 * 查询订单支付状态
	 * 
	 * @param payRequestDto
	 *            参数列表： {orderSn: '订单编号',}
	 * @return
	 */
	ResponseResult queryOrder(PayRequestDto payRequestDto, Integer itemType);

	/**
	 * 查询支付详情
	 * 
	 * @param payRequestDto
	 * @return
	 */
	ResponseResult queryDetail(PayRequestDto payRequestDto);

	/**
	 * 支付回调
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws JDOMException
	 */
	void payNotify(HttpServletRequest request, HttpServletResponse response) throws IOException, JDOMException;
	
	/**
	 * 给branch的充值进行分账
	 * @param id
	 */
	public void testPaySplit(Long id);
}
