/*
 * Notification row keyed by orderSn, with merchant and user ids, fee as text, target URL, attempt
 * count, status and creation time.
 */
package com.privanix.aska.dao.domain;

import java.util.Date;

import lombok.Data;

/**
 * 下游通知失败后的重试记录
 */
@Data
public class NotifyRecord {

    private Integer id;
    private String mchId;
    private String openId;
    private String orderSn;
    private String totalFee;
    private String notifyUrl;
    private Integer notifyTimes;
    private Integer status;
    private Date createTime;
}
