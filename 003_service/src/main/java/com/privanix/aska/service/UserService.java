/*
 * Declares account operations: look up an account by username, list the menus an account can
 * reach, page through teller accounts, and create a teller account from an AccountDto.
 */
package com.privanix.aska.service;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.domain.dto.AccountDto;
import com.privanix.aska.domain.entity.SysMenuEntity;
import com.privanix.aska.domain.utils.PageUtils;

import java.util.List;

public interface UserService {


	/**
	 * 获取用户信息
	 *
	 * @param username
	 * @return
	 */
	AskaAccounts queryAccountByUsername(String username);

	
	/**
	 * 查询用户的所有菜单
	 */
	List<SysMenuEntity> listUserMenu(AskaAccounts askaAccounts);
	
	//柜员信息查询
	PageUtils listUsers(AccountDto accountDto);
	//新建柜员
	AskaAccounts addAccount(AccountDto accountDto);

}
