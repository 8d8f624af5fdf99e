/*
 * MyBatis mapper that only inserts refund rows; it offers no query.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.RefundOrder;

public interface RefundOrderMapper {

    int insertSelective(RefundOrder record);
}
