/*
 * Serves the channel-side POST endpoints under /channel. These cover order, coupon and
 * channel-number listings, adding a channel number, in-transit payments, balance, cash withdrawal
 * requests and their history, and receiving settings. Each handler first resolves the session
 * account from the token in its request body through getSysUser, which also renews the session.
 * When that lookup fails, the handler returns an error R without touching any service. Otherwise
 * the result from OrderService or ChannelService is wrapped in R.ok.
 */
package com.privanix.aska.admin.controller;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.ChannelCouponDto;
import com.privanix.aska.domain.dto.ChannelDto;
import com.privanix.aska.domain.dto.ChannelNoDto;
import com.privanix.aska.domain.dto.OrderDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.domain.vo.AskaChannelsVo;
import com.privanix.aska.service.ChannelService;
import com.privanix.aska.service.OrderService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/channel")
public class ChannelController extends AdminBaseController {
	
	@Resource
    private ChannelService channelService;

    @Resource
    private OrderService orderService;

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
	
	@PostMapping("/coupons")
	public R coupons(@RequestBody ChannelCouponDto channelCouponDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelCouponDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		PageUtils pageUtils = this.channelService.getCouponsList(channelCouponDto);
		return R.ok(pageUtils);
	}

	@PostMapping("/getChannelNoList")
	public R getChannelNoList(@RequestBody ChannelCouponDto channelCouponDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelCouponDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		PageUtils pageUtils = this.channelService.getChannelNoList(channelCouponDto);
		return R.ok(pageUtils);
	}

	@PostMapping("/addChannelNo")
	public R addChannelNo(@RequestBody ChannelNoDto channelNoDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelNoDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The service result is not returned, so a success response carries no data.
		this.channelService.addChannelNo(channelNoDto);
		return R.ok();
	}
	
	//金融中心查询渠道在途款项接口
	@PostMapping("/queryPayment")
	public R queryPayment(@RequestBody OrderDto orderDto) {
		AskaAccounts askaAccounts = this.getSysUser(orderDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		return R.ok(this.orderService.queryPayment(orderDto));
	}
	
	@PostMapping("/getBalance")
	public R getBalance(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		AskaChannelsVo askaChannelsVo = this.channelService.getBalance(channelDto);
		return R.ok(askaChannelsVo);
	}
	
	@PostMapping("/getCash")
	public R getCash(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// This is the only handler in the class that passes the resolved session account on to the
		// service; the others use the lookup only as a gate.
		this.channelService.addCashRequest(askaAccounts, channelDto);
		return R.ok();
	}
	
	@PostMapping("/getCashHistory")
	public R getCashHistory(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// This is the same service call that FinancialController.listCashRequest makes, so both
		// endpoints return the same paged history for a given ChannelDto.
		PageUtils pageUtils = this.channelService.getCashHistory(channelDto);
		return R.ok(pageUtils);
	}
	
	@PostMapping("/setReceivingConfig")
	public R setReceivingConfig(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// Like addChannelNo, this returns an empty success once the service returns normally; any
		// exception propagates out of the handler.
		this.channelService.setReceivingConfig(channelDto);
		return R.ok();
	}
	
	
}
