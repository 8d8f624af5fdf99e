/*
 * MyBatis mapper for stores, with the same methods as the channel mapper plus a listing without a
 * filter.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.AskaRetails;
import com.privanix.aska.domain.dto.RetailDto;
import com.privanix.aska.domain.vo.AskaRetailsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AskaRetailsMapper {

    int insertSelective(AskaRetails record);

    int updateByPrimaryKeySelective(AskaRetails record);

    AskaRetails selectByPrimaryKey(Long id);

    AskaRetailsVo selectByOwnerId(Integer ownerId);

    List<AskaRetailsVo> listAllRetails(RetailDto retailDto);

    /**
     * Takes no filter, unlike listAllRetails, whose RetailDto carries pageNum and pageSize.
     */
    List<AskaRetailsVo> listAllRetailsNoLimit();

    int updateAccounts(@Param("id") Integer id, @Param("splitIncome") Integer splitIncome, @Param("accountingIncome") Integer accountingIncome);
}
