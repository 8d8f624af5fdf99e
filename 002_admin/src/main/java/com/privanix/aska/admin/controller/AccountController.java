/*
 * Exposes POST endpoints under /AccountMng to page through accounts and to create one. Each is
 * gated by the Redis session lookup inherited from AdminBaseController, using the token carried in
 * the request body.
 */
package com.privanix.aska.admin.controller;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.AccountDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.service.UserService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/AccountMng")
public class AccountController extends AdminBaseController{

	@Resource
	private UserService userService;
	
	@PostMapping("/listUsers")
	public R listUsers(@RequestBody AccountDto accountDto) {
		// A null result means no session is cached for this token; the handler returns an error
		// right away and no service call is made.
		AskaAccounts askaAccounts = this.getSysUser(accountDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		PageUtils pageUtils = this.userService.listUsers(accountDto);
		
		return R.ok(pageUtils);
	}
	
	@PostMapping("/addAccount")
	public R addAccount(@RequestBody AccountDto accountDto) {
		AskaAccounts askaAccounts = this.getSysUser(accountDto.getT());
		if (askaAccounts == null) {
			return R.error("用户未登录或没有权限");
		}
		// The account created by the service is returned in the response body as the service
		// produced it.
		AskaAccounts newAskaAccounts = this.userService.addAccount(accountDto);
		
		return R.ok(newAskaAccounts);
	}
}
