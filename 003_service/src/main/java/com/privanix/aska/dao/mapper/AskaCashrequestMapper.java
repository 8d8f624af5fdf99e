/*
 * MyBatis mapper that inserts withdrawal requests and lists them by channel.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.AskaCashrequest;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AskaCashrequestMapper {

    int insertSelective(AskaCashrequest record);

    List<AskaCashrequest> listCashRequest(@Param("channelId") Long channelId);
}
