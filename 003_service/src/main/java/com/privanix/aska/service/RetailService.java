/*
 * Declares branch management: create, edit and disable branches and set their split rules, list
 * them either paged by a RetailDto or in full as view objects, and fetch one branch's detail and
 * commission balance. It also records a withdrawal request made by an invoking account.
 */
package com.privanix.aska.service;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaRetails;
import com.privanix.aska.domain.dto.RetailDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.domain.vo.AskaRetailsVo;

import java.util.List;

public interface RetailService {
	 //新增branch
	 AskaRetails addRetail(RetailDto retailDto);
	 
	 //修改branch
	 AskaRetails updateRetail(RetailDto retailDto);
	 
	 //停用branch
	 AskaRetails stopRetail(RetailDto retailDto);
	 
	 //设置branch的分账规则
	 AskaRetails setSplitRule(RetailDto retailDto);
	 
	 //分页列出branch列表
	 PageUtils listAllRetails(RetailDto retailDto);
	 
	 //列出全部branch
	 List<AskaRetailsVo> listAllRetails();
	 //查询branch详情
	 AskaRetails getRetailDetail(RetailDto retailDto);

	// 佣金余额
	AskaRetailsVo getBalance(RetailDto retailDto);

	//新增提现记录
	void addCashRequest(AskaAccounts invokeAccounts, RetailDto retailDto);
}
