/*
 * Manages retail partner records through the retails mapper: creating, editing, status and
 * split-rule changes, paged and full listings, a balance summary, and cash-out requests written
 * through the cash-request mapper. updateRetail, stopRetail and setSplitRule first load the row by
 * retailId and, when it is absent, write nothing and return null. Partial edits build an entity
 * holding only the id and the changed fields, so the selective update touches just those columns.
 */
package com.privanix.aska.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaCashrequest;
import com.privanix.aska.dao.domain.AskaRetails;
import com.privanix.aska.dao.mapper.AskaCashrequestMapper;
import com.privanix.aska.dao.mapper.AskaRetailsMapper;
import com.privanix.aska.domain.dto.RetailDto;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.domain.vo.AskaRetailsVo;
import com.privanix.aska.service.RetailService;
import com.privanix.aska.service.utils.PropertyCopyUtils;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 零售商服务实现类
 */
@Service
public class RetailServiceImpl implements RetailService {

    @Resource
    private AskaRetailsMapper askaRetailsMapper;

    @Resource
    private AskaCashrequestMapper askaCashrequestMapper;

    @Override
    public AskaRetails addRetail(RetailDto retailDto) {
        AskaRetails askaRetails = new AskaRetails();
        // Properties are matched by name, so DTO fields with no same-named entity property are
        // dropped.
        BeanUtil.copyProperties(retailDto, askaRetails);
        askaRetailsMapper.insertSelective(askaRetails);
        return askaRetails;
    }

    @Override
    public AskaRetails updateRetail(RetailDto retailDto) {
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailDto.getRetailId());
        if (askaRetails != null) {
            BeanUtil.copyProperties(retailDto, askaRetails, CopyOptions.create().setIgnoreNullValue(true));
            // Null DTO fields are not copied, and the selective update writes only non-null fields,
            // so a column whose DTO field is null keeps its stored value, here and in the database.
            askaRetailsMapper.updateByPrimaryKeySelective(askaRetails);
        }
        return askaRetails;
    }

    @Override
    public AskaRetails stopRetail(RetailDto retailDto) {
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailDto.getRetailId());
        if (askaRetails != null) {
            // Carries only the id and the status, so the selective update changes the status
            // column alone; the loaded record is then patched so the caller sees the new status.
            AskaRetails updateRetails = new AskaRetails();
            updateRetails.setId(askaRetails.getId());
            updateRetails.setStatus(retailDto.getStatus());
            askaRetailsMapper.updateByPrimaryKeySelective(updateRetails);
            askaRetails.setStatus(updateRetails.getStatus());
        }
        return askaRetails;
    }

    @Override
    public AskaRetails setSplitRule(RetailDto retailDto) {
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailDto.getRetailId());
        if (askaRetails != null) {
            AskaRetails updateRetails = new AskaRetails();
            updateRetails.setId(askaRetails.getId());
            // cashSplit arrives as text; an empty or null value leaves the field null, so the
            // stored split stays as it was.
            if (StringUtils.isNotEmpty(retailDto.getCashSplit()))
                updateRetails.setCashSplit(Integer.parseInt(retailDto.getCashSplit()));
            // Passed through as given; a null here is skipped by the selective update rather than
            // clearing the column.
            updateRetails.setRealtimeSplit(retailDto.getRealtimeSplit());
            updateRetails.setTripartite(retailDto.getTripartite());
            // Likewise for tripvalue; a non-numeric value throws NumberFormatException before
            // anything is written.
            if (StringUtils.isNotEmpty(retailDto.getTripvalue()))
                updateRetails.setTripvalue(Integer.parseInt(retailDto.getTripvalue()));
            updateRetails.setStatus(retailDto.getStatus());

            askaRetailsMapper.updateByPrimaryKeySelective(updateRetails);
            // Mirrors each non-null field just written onto the loaded record, so the returned
            // object reflects the new rule without a second query.
            PropertyCopyUtils.copyPropertiesNotNull(updateRetails, askaRetails);
        }
        return askaRetails;
    }

    @Override
    public PageUtils listAllRetails(RetailDto retailDto) {
        // PageHelper paginates the next query run on this thread, so startPage must come directly
        // before the mapper call.
        PageHelper.startPage(retailDto.getPageNum(), retailDto.getPageSize());
        List<AskaRetailsVo> list = this.askaRetailsMapper.listAllRetails(retailDto);
        PageInfo<AskaRetailsVo> pageInfo = new PageInfo(list);
        // The total row count is narrowed to int for PageUtils.
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public AskaRetails getRetailDetail(RetailDto retailDto) {
        // Returns the stored row as is, or null when no row has this id.
        return askaRetailsMapper.selectByPrimaryKey(retailDto.getRetailId());
    }

    @Override
    public List<AskaRetailsVo> listAllRetails() {
        // Unlike the paged overload, no PageHelper call precedes this query, so every row is
        // returned.
        return this.askaRetailsMapper.listAllRetailsNoLimit();
    }

    @Override
    public AskaRetailsVo getBalance(RetailDto retailDto) {
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailDto.getRetailId());
        AskaRetailsVo askaRetailsVo = new AskaRetailsVo();
        askaRetailsVo.setAccount(askaRetails.getAccount());
        askaRetailsVo.setAccountName(askaRetails.getAccountName());
        askaRetailsVo.setAccountType(askaRetails.getAccountType());
        askaRetailsVo.setBalance(askaRetails.getBalance());
        askaRetailsVo.setRelation(askaRetails.getRelation());
        // With cashSplit 30 and realtimeSplit 20, totalSplit is 50.
        askaRetailsVo.setTotalSplit(askaRetails.getCashSplit() + askaRetails.getRealtimeSplit());
        // Refunds are shown as a negative amount: accountingRefund 5 plus splitRefund 3 gives
        // totalRefund -8.
        askaRetailsVo.setTotalRefund(-1 * (askaRetails.getAccountingRefund() + askaRetails.getSplitRefund()));
        askaRetailsVo.setTotalIncome(askaRetails.getAccountingIncome() + askaRetails.getSplitIncome());
        askaRetailsVo.setTotalCashOut(askaRetails.getCashOut());
        return askaRetailsVo;
    }

    @Override
    public void addCashRequest(AskaAccounts askaAccounts, RetailDto retailDto) {
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailDto.getRetailId());
        // The requested amount comes from the DTO, the granted amount starts at 0, the status is
        // the literal 申请, and the requesting account's id and name plus the current time record
        // who asked and when.
        AskaCashrequest askaCashrequest = new AskaCashrequest();
        askaCashrequest.setPartnerId(askaRetails.getId());
        askaCashrequest.setPartnerType("retail");
        askaCashrequest.setPartnerName(askaRetails.getName());
        askaCashrequest.setRequestAmount(retailDto.getCashAmount());
        askaCashrequest.setStatus("申请");
        askaCashrequest.setAmount(0);
        askaCashrequest.setNote("");
        askaCashrequest.setUserId(askaAccounts.getId());
        askaCashrequest.setUserName(askaAccounts.getName());
        askaCashrequest.setRequestTime(new Date());
        askaCashrequestMapper.insertSelective(askaCashrequest);
    }

}
