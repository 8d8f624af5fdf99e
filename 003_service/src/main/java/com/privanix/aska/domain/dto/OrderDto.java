/*
 * Order and split query filter by store or channel id, paged 10 rows from page 1 by default.
 */
package com.privanix.aska.domain.dto;

import lombok.Data;

/**
 * 订单与返利查询参数
 */
@Data
public class OrderDto {

    private String t;
    private Integer retailId;
    private Integer channelId;
    private Integer pageNum = 1;
    private Integer pageSize = 10;
}
