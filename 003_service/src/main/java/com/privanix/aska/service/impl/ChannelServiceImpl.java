/*
 * Serves the channel admin operations over the channel, cash-request, coupon-number and
 * payment-request tables through MyBatis mappers. Updates load the row by channelId, then write
 * either the whole merged entity or a fresh entity holding only the id and the changed fields,
 * relying on the selective update to skip nulls. List methods share one pattern:
 * PageHelper.startPage, then exactly one mapper query, whose result PageInfo turns into a
 * PageUtils page. The update methods return null, writing nothing, when the channel is not found.
 */
package com.privanix.aska.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaCashrequest;
import com.privanix.aska.dao.domain.AskaChannelcouponnos;
import com.privanix.aska.dao.domain.AskaChannels;
import com.privanix.aska.dao.domain.PayRequest;
import com.privanix.aska.dao.mapper.AskaCashrequestMapper;
import com.privanix.aska.dao.mapper.AskaChannelcouponnosMapper;
import com.privanix.aska.dao.mapper.AskaChannelsMapper;
import com.privanix.aska.dao.mapper.PayRequestMapper;
import com.privanix.aska.domain.dto.ChannelCouponDto;
import com.privanix.aska.domain.dto.ChannelDto;
import com.privanix.aska.domain.dto.ChannelNoDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.domain.vo.AskaChannelsVo;
import com.privanix.aska.service.ChannelService;
import com.privanix.aska.service.common.GenerateCodeUtil;
import com.privanix.aska.service.utils.PropertyCopyUtils;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 渠道商服务实现类, 与 RetailServiceImpl 对应
 */
@Service
public class ChannelServiceImpl implements ChannelService {

    @Resource
    private AskaChannelsMapper askaChannelsMapper;

    @Resource
    private AskaCashrequestMapper askaCashrequestMapper;

    @Resource
    private AskaChannelcouponnosMapper askaChannelcouponnosMapper;

    @Resource
    private PayRequestMapper payRequestMapper;

    @Override
    public AskaChannels addChannel(ChannelDto channelDto) {
        AskaChannels askaChannels = new AskaChannels();
        BeanUtil.copyProperties(channelDto, askaChannels);
        askaChannelsMapper.insertSelective(askaChannels);
        return askaChannels;
    }

    @Override
    public AskaChannels updateChannel(ChannelDto channelDto) {
        AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(channelDto.getChannelId());
        if (askaChannels != null) {
            // setIgnoreNullValue keeps the stored value for each DTO field left null, so a partial
            // DTO changes only the fields it carries.
            BeanUtil.copyProperties(channelDto, askaChannels, CopyOptions.create().setIgnoreNullValue(true));
            askaChannelsMapper.updateByPrimaryKeySelective(askaChannels);
        }
        return askaChannels;
    }

    @Override
    public AskaChannels stopChannel(ChannelDto channelDto) {
        AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(channelDto.getChannelId());
        if (askaChannels != null) {
            // A fresh entity holding only id and status makes the selective update touch the
            // status column alone. The status is then set on the loaded row so the caller sees the
            // new value without a second select.
            AskaChannels updateChannels = new AskaChannels();
            updateChannels.setId(askaChannels.getId());
            updateChannels.setStatus(channelDto.getStatus());
            askaChannelsMapper.updateByPrimaryKeySelective(updateChannels);
            askaChannels.setStatus(updateChannels.getStatus());
        }
        return askaChannels;
    }

    /**
     * 接口不带任何输入, 没有可设置的规则
     */
    @Override
    public AskaChannels setCouponRule() {
        return null;
    }

    @Override
    public PageUtils getAllChannels(ChannelDto channelDto) {
        // PageHelper pages only the first query run on this thread after startPage, so nothing may
        // query between this line and the mapper call.
        PageHelper.startPage(channelDto.getPageNum(), channelDto.getPageSize());
        List<AskaChannelsVo> list = askaChannelsMapper.listAllChannels(channelDto);
        PageInfo<AskaChannelsVo> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public AskaChannels getChannelDetail(ChannelDto channelDto) {
        return askaChannelsMapper.selectByPrimaryKey(channelDto.getChannelId());
    }

    @Override
    public PageUtils getCouponsList(ChannelCouponDto channelCouponDto) {
        PageHelper.startPage(channelCouponDto.getPageNum(), channelCouponDto.getPageSize());
        List<PayRequest> list = payRequestMapper.listCoupons(channelCouponDto.getChannelId());
        PageInfo<PayRequest> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public PageUtils getChannelNoList(ChannelCouponDto channelCouponDto) {
        PageHelper.startPage(channelCouponDto.getPageNum(), channelCouponDto.getPageSize());
        List<AskaChannelcouponnos> list = askaChannelcouponnosMapper.listByChannelId(channelCouponDto.getChannelId());
        PageInfo<AskaChannelcouponnos> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public void addChannelNo(ChannelNoDto channelNoDto) {
        // Each iteration inserts one row with its own generated code; a count of zero or less
        // inserts nothing.
        for (int i = 0; i < channelNoDto.getCount(); i++) {
            AskaChannelcouponnos askaChannelcouponnos = new AskaChannelcouponnos();
            askaChannelcouponnos.setChannelId(channelNoDto.getChannelId());
            askaChannelcouponnos.setCouponNo(GenerateCodeUtil.getOrderNo(channelNoDto.getChannelId().longValue()));
            askaChannelcouponnos.setCreateTime(new Date());
            askaChannelcouponnosMapper.insertSelective(askaChannelcouponnos);
        }
    }

    @Override
    public AskaChannelsVo getBalance(ChannelDto channelDto) {
        // The channel must exist and its summed counters must be non-null, because they are
        // unboxed for the arithmetic below.
        AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(channelDto.getChannelId());
        AskaChannelsVo askaChannelsVo = new AskaChannelsVo();
        askaChannelsVo.setAccount(askaChannels.getAccount());
        askaChannelsVo.setAccountName(askaChannels.getAccountName());
        askaChannelsVo.setAccountType(askaChannels.getAccountType());
        askaChannelsVo.setBalance(askaChannels.getBalance());
        askaChannelsVo.setRelation(askaChannels.getRelation());
        // Example: cashSplit 100 and realtimeSplit 50 give totalSplit 150. accountingRefund 30 and
        // splitRefund 20 give totalRefund -50, so refunds show as a negative amount.
        // accountingIncome 400 and splitIncome 60 give totalIncome 460.
        askaChannelsVo.setTotalSplit(askaChannels.getCashSplit() + askaChannels.getRealtimeSplit());
        askaChannelsVo.setTotalRefund(-1 * (askaChannels.getAccountingRefund() + askaChannels.getSplitRefund()));
        askaChannelsVo.setTotalIncome(askaChannels.getAccountingIncome() + askaChannels.getSplitIncome());
        askaChannelsVo.setTotalCashOut(askaChannels.getCashOut());
        return askaChannelsVo;
    }

    @Override
    public void addCashRequest(AskaAccounts askaAccounts, ChannelDto channelDto) {
        AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(channelDto.getChannelId());
        AskaCashrequest askaCashrequest = new AskaCashrequest();
        askaCashrequest.setPartnerId(askaChannels.getId());
        // The row is tagged with partner type channel plus the channel's id and name, and the user
        // id and name come from the account passed in.
        askaCashrequest.setPartnerType("channel");
        askaCashrequest.setPartnerName(askaChannels.getName());
        askaCashrequest.setRequestAmount(channelDto.getCashAmount());
        // A new request starts with status 申请 and amount 0, while the sum asked for is kept
        // separately in requestAmount.
        askaCashrequest.setStatus("申请");
        askaCashrequest.setAmount(0);
        askaCashrequest.setNote("");
        askaCashrequest.setUserId(askaAccounts.getId());
        askaCashrequest.setUserName(askaAccounts.getName());
        askaCashrequest.setRequestTime(new Date());
        askaCashrequestMapper.insertSelective(askaCashrequest);
    }

    @Override
    public PageUtils getCashHistory(ChannelDto channelDto) {
        PageHelper.startPage(channelDto.getPageNum(), channelDto.getPageSize());
        List<AskaCashrequest> list = askaCashrequestMapper.listCashRequest(channelDto.getChannelId());
        PageInfo<AskaCashrequest> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public void setReceivingConfig(ChannelDto channelDto) {
        // Only the id and the four payee fields are set, so the selective update leaves every
        // other column as it is. The row is not read first, and an unknown id updates no rows.
        AskaChannels updateChannels = new AskaChannels();
        updateChannels.setId(channelDto.getChannelId().intValue());
        updateChannels.setPayeeName(channelDto.getPayeeName());
        updateChannels.setIdCardPhoto(channelDto.getIdCardPhoto());
        updateChannels.setBankCardFront(channelDto.getBankCardFront());
        updateChannels.setBankCardBack(channelDto.getBankCardBack());
        askaChannelsMapper.updateByPrimaryKeySelective(updateChannels);
    }

    @Override
    public AskaChannels setSplitRule(ChannelDto channelDto) {
        AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(channelDto.getChannelId());
        if (askaChannels != null) {
            AskaChannels updateChannels = new AskaChannels();
            updateChannels.setId(askaChannels.getId());
            // cashSplit and tripvalue arrive as strings and are parsed only when non-empty, so an
            // empty value keeps the stored number; text that is not an integer throws
            // NumberFormatException.
            if (StringUtils.isNotEmpty(channelDto.getCashSplit()))
                updateChannels.setCashSplit(Integer.parseInt(channelDto.getCashSplit()));
            // realtimeSplit, tripartite and status are passed through as they are, and the
            // selective update skips any of them that is null.
            updateChannels.setRealtimeSplit(channelDto.getRealtimeSplit());
            updateChannels.setTripartite(channelDto.getTripartite());
            if (StringUtils.isNotEmpty(channelDto.getTripvalue()))
                updateChannels.setTripvalue(Integer.parseInt(channelDto.getTripvalue()));
            updateChannels.setStatus(channelDto.getStatus());
            askaChannelsMapper.updateByPrimaryKeySelective(updateChannels);
            PropertyCopyUtils.copyPropertiesNotNull(updateChannels, askaChannels);
        }
        return askaChannels;
    }
}
