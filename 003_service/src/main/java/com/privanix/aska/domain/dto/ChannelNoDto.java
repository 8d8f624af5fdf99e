/*
 * Request to add count new codes to the channel with channelId.
 */
package com.privanix.aska.domain.dto;

import lombok.Data;

/**
 * 添加渠道码源参数
 */
@Data
public class ChannelNoDto {

    private String t;
    private Integer channelId;
    private Integer count;
}
