/*
 * Serves store-side POST endpoints under /Retail for a paged order list and a store balance. Each
 * endpoint is gated by the Redis session lookup on the body's token.
 */
package com.privanix.aska.admin.controller;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.OrderDto;
import com.privanix.aska.domain.dto.RetailDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.domain.vo.AskaRetailsVo;
import com.privanix.aska.service.OrderService;
import com.privanix.aska.service.RetailService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Retail")
public class RetailController extends AdminBaseController {

	@Resource
	private OrderService orderService;
	
	@Resource
	private RetailService retailService;
	
	/**
	 * This calls the same OrderService.getOrderList as the channel and finance controllers; only
	 * the request path differs.
	 */
	@PostMapping("/getOrderList")
	public R getOrderList(@RequestBody OrderDto orderDto) {
		AskaAccounts askaAccounts = this.getSysUser(orderDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		//订单列表进行分页
		PageUtils pageUtils = this.orderService.getOrderList(orderDto);
		return R.ok(pageUtils);
	}

	@PostMapping("/getBalance")
	public R getBalance(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The balance comes back as an AskaRetailsVo view object, not as the AskaRetails entity
		// that the management endpoints return.
		AskaRetailsVo askaRetailsVo = this.retailService.getBalance(retailDto);
		return R.ok(askaRetailsVo);
	}
}
