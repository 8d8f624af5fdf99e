/*
 * Handles store administration under /RetailMng: adding, updating, stopping, listing and reading
 * stores, and setting their split rule. Each handler resolves the session from the body's token
 * through getSysUser, then calls RetailService. The update, stop and split-rule handlers turn a
 * null result into a "store does not exist" error; the add and detail handlers wrap the result
 * without that check.
 */
package com.privanix.aska.admin.controller;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaRetails;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.RetailDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.service.RetailService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/RetailMng")
public class RetailMngController extends AdminBaseController {

	@Resource
	private RetailService retailService;
	
	@PostMapping("/addRetail")
	public R addRetail(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The store entity created by the service is echoed in the response.
		AskaRetails askaRetails = this.retailService.addRetail(retailDto);
		return R.ok(askaRetails);
	}
	
	@PostMapping("/updateRetail")
	public R updateRetail(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		AskaRetails askaRetails = this.retailService.updateRetail(retailDto);
		// A null result means no store matched the request, so the caller gets an error instead of
		// an empty success.
		if (askaRetails == null) {
			return R.error("门店不存在");
		}
		return R.ok(askaRetails);
	}
	
	@PostMapping("/stopRetail")
	public R stopRetail(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		AskaRetails askaRetails = this.retailService.stopRetail(retailDto);
		if (askaRetails == null) {
			return R.error("门店不存在");
		}
		return R.ok(askaRetails);
	}

	@PostMapping("/setSplitRule")
	public R setSplitRule(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// This mirrors ChannelMngController.setSplitRule, including the mapping from null to an
		// error, but applies to stores.
		AskaRetails askaRetails = this.retailService.setSplitRule(retailDto);
		if (askaRetails == null) {
			return R.error("门店不存在");
		}
		return R.ok(askaRetails);
	}
	
	@PostMapping("/listAllRetails")
	public R listAllRetails(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The result comes back in PageUtils, the same shape that the listing endpoints of the
		// other controllers return.
		PageUtils pageUtils = this.retailService.listAllRetails(retailDto);
		return R.ok(pageUtils);
	}
	
	@PostMapping("/getRetailDetail")
	public R getRetailDetail(@RequestBody RetailDto retailDto) {
		AskaAccounts askaAccounts = this.getSysUser(retailDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// Unlike the update and stop handlers, this one does not turn a null detail into an error.
		AskaRetails askaRetails = this.retailService.getRetailDetail(retailDto);
		return R.ok(askaRetails);
	}
}
