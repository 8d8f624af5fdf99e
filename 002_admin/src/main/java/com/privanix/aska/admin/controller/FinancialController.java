/*
 * Gives the finance view under /Financial read access to the same order list and cash-request
 * history that the channel endpoints use, and to an overall balance from FinancialService. Each
 * handler first checks the body's token through getSysUser and returns an error R when the check
 * fails.
 */
package com.privanix.aska.admin.controller;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.ChannelDto;
import com.privanix.aska.domain.dto.OrderDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.service.ChannelService;
import com.privanix.aska.service.FinancialService;
import com.privanix.aska.service.OrderService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Financial")
public class FinancialController extends AdminBaseController{

	@Resource
	private OrderService orderService;
	
	@Resource
	private ChannelService channelService;

	@Resource
	private FinancialService financialService;
	
	@PostMapping("/getOrderList")
	public R getOrderList(@RequestBody OrderDto orderDto) {
		AskaAccounts askaAccounts = this.getSysUser(orderDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		PageUtils pageUtils = this.orderService.getOrderList(orderDto);
		return R.ok(pageUtils);
	}

	@PostMapping("/listCashRequest")
	public R listCashRequest(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// Listing withdrawal requests reuses getCashHistory, the call behind
		// /channel/getCashHistory, so the filtering is whatever that method applies to the given
		// ChannelDto.
		PageUtils pageUtils = this.channelService.getCashHistory(channelDto);
		return R.ok(pageUtils);
	}

	@PostMapping("/getBalance")
	public R getBalance(@RequestBody OrderDto orderDto) {
		AskaAccounts askaAccounts = this.getSysUser(orderDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The OrderDto is used only for its token; getBalance takes no arguments, so the result
		// does not depend on the rest of the request body.
		return R.ok(this.financialService.getBalance());
	}
}
