/*
 * Channel coupon query by channel id, paged from page 1 with 10 rows by default.
 */
package com.privanix.aska.domain.dto;

import lombok.Data;

/**
 * 渠道优惠券与码源查询参数
 */
@Data
public class ChannelCouponDto {

    private String t;
    private Integer channelId;
    private Integer pageNum = 1;
    private Integer pageSize = 10;
}
