/*
 * MyBatis mapper for channels. It covers inserts, selective updates and lookups by id, owner
 * lookup, and filtered listing into view objects. It can also write the two income counters
 * directly.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.AskaChannels;
import com.privanix.aska.domain.dto.ChannelDto;
import com.privanix.aska.domain.vo.AskaChannelsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AskaChannelsMapper {

    int insertSelective(AskaChannels record);

    int updateByPrimaryKeySelective(AskaChannels record);

    /**
     * Takes a Long id, while selectByOwnerId and updateAccounts take Integer ids.
     */
    AskaChannels selectByPrimaryKey(Long id);

    AskaChannelsVo selectByOwnerId(Integer ownerId);

    List<AskaChannelsVo> listAllChannels(ChannelDto channelDto);

    int updateAccounts(@Param("id") Integer id, @Param("splitIncome") Integer splitIncome, @Param("accountingIncome") Integer accountingIncome);
}
