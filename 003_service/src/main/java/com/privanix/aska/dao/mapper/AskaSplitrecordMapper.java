/*
 * MyBatis mapper for split rows: insert, selective update, fetch by payment id, and list filtered
 * by an OrderDto.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.AskaSplitrecord;
import com.privanix.aska.domain.dto.OrderDto;

import java.util.List;

public interface AskaSplitrecordMapper {

    int insertSelective(AskaSplitrecord record);

    int updateByPrimaryKeySelective(AskaSplitrecord record);

    AskaSplitrecord selectAllByPayId(Integer payId);

    List<AskaSplitrecord> listSplitRecords(OrderDto orderDto);
}
