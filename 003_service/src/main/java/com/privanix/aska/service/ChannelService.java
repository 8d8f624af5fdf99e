/*
 * Declares operations on channel partners: create, edit and disable them, page through them and
 * their coupons and code-source downloads, add code sources, report commission balances, record
 * withdrawal requests and list payout history, and set payee authorization and split rules. Most
 * calls take a ChannelDto, coupon and code-source lists take a ChannelCouponDto, and list calls
 * return a PageUtils page.
 */
package com.privanix.aska.service;

import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaChannels;
import com.privanix.aska.domain.dto.ChannelCouponDto;
import com.privanix.aska.domain.dto.ChannelDto;
import com.privanix.aska.domain.dto.ChannelNoDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.domain.vo.AskaChannelsVo;

public interface ChannelService {
	 //新增渠道商
	 AskaChannels addChannel(ChannelDto channelDto);
	 
	 //修改渠道商
	 AskaChannels updateChannel(ChannelDto channelDto);
	 
	 //停用渠道商
	 AskaChannels stopChannel(ChannelDto channelDto);
	 
	 //设置渠道方优惠券规则
	 AskaChannels setCouponRule();
	 
	 //分页列出渠道商列表
	 PageUtils getAllChannels(ChannelDto channelDto);
	 //查询渠道商详情
	 AskaChannels getChannelDetail(ChannelDto channelDto);
	 //查询渠道商优惠券列表
	 PageUtils getCouponsList(ChannelCouponDto channelCouponDto);
	 //查询渠道商码源下载列表
	 PageUtils getChannelNoList(ChannelCouponDto channelCouponDto);
	 //添加渠道商码源
	 void addChannelNo(ChannelNoDto channelNoDto);
	 //渠道商佣金月查询:应提现｜已提现｜体现中｜可提现 合计
	 AskaChannelsVo getBalance(ChannelDto channelDto);
	 //新增提现记录
	 void addCashRequest(AskaAccounts invokeAccounts, ChannelDto channelDto);
	 // 列出我的返利记录 也可以叫出账记录或业绩日志
	 PageUtils getCashHistory(ChannelDto channelDto);
	 
	 //设置收款委托书-收款人全名｜收款人身份证照片｜个人银行卡正反2面照
	void setReceivingConfig(ChannelDto channelDto);
	//设置分账信息
	AskaChannels setSplitRule(ChannelDto channelDto);
}
