/*
 * MyBatis mapper that inserts notification retry rows, updates them selectively and finds them by
 * orderSn.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.NotifyRecord;

public interface NotifyRecordMapper {

    int insertSelective(NotifyRecord record);

    int updateByPrimaryKeySelective(NotifyRecord record);

    NotifyRecord selectByOrderSn(String orderSn);
}
