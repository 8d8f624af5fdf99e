/*
 * Coupon code issued to one channel, with its creation time.
 */
package com.privanix.aska.dao.domain;

import java.util.Date;

import lombok.Data;

/**
 * 渠道券码
 */
@Data
public class AskaChannelcouponnos {

    private Integer id;
    private Integer channelId;
    private String couponNo;
    private Date createTime;
}
