/*
 * Handles channel administration under /ChannelMng: creating, updating, stopping, listing and
 * reading channels, and setting coupon and split rules. Every handler checks the body's token
 * through getSysUser, then delegates to ChannelService and wraps the result in R.ok. Only
 * setSplitRule turns a null service result into a "channel does not exist" error.
 */
package com.privanix.aska.admin.controller;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaChannels;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.ChannelDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.service.ChannelService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ChannelMng")
public class ChannelMngController extends AdminBaseController {
	
	@Resource
	private ChannelService channelService;
	
	@PostMapping("/addChannel")
	public R addChannel(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The channel entity returned by the service is echoed back to the caller.
		AskaChannels askaChannels = this.channelService.addChannel(channelDto);
		return R.ok(askaChannels);
	}
	
	@PostMapping("/updateChannel")
	public R updateChannel(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		AskaChannels askaChannels = this.channelService.updateChannel(channelDto);
		return R.ok(askaChannels);
	}
	
	@PostMapping("/stopChannel")
	public R stopChannel(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The channel returned after the stop is passed to R.ok unchanged; this handler does not
		// check it for null.
		AskaChannels askaChannels = this.channelService.stopChannel(channelDto);
		return R.ok(askaChannels);
	}
	
	@PostMapping("/setCouponRule")
	public R setCouponRule(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The body is read only for its token: setCouponRule takes no arguments, so no other field
		// of the DTO reaches the service.
		this.channelService.setCouponRule();
		return R.ok();
	}
	
	@PostMapping("/setSplitRule")
	public R setSplitRule(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		AskaChannels askaChannels = this.channelService.setSplitRule(channelDto);
		// A null from the service is reported as a missing channel instead of being wrapped as a
		// success.
		if (askaChannels == null) {
			return R.error("渠道不存在");
		}
		return R.ok(askaChannels);
	}
	
	@PostMapping("/getAllChannels")
	public R getAllChannels(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		PageUtils pageUtils = this.channelService.getAllChannels(channelDto);
		return R.ok(pageUtils);
	}
	
	@PostMapping("/getChannelDetail")
	public R getChannelDetail(@RequestBody ChannelDto channelDto) {
		AskaAccounts askaAccounts = this.getSysUser(channelDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// There is no null check here, so a lookup that finds nothing still yields R.ok with
		// whatever the service returned.
		AskaChannels askaChannels = this.channelService.getChannelDetail(channelDto);
		return R.ok(askaChannels);
	}

}
