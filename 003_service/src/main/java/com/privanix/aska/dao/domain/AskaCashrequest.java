/*
 * Withdrawal request row naming the partner by id, type and name, with a requested amount, a
 * second amount, status, note, handling user and request time.
 */
package com.privanix.aska.dao.domain;

import java.util.Date;

import lombok.Data;

/**
 * 提现申请
 */
@Data
public class AskaCashrequest {

    private Integer id;
    private Integer partnerId;
    private String partnerType;
    private String partnerName;
    private Integer requestAmount;
    private Integer amount;
    private String status;
    private String note;
    private Integer userId;
    private String userName;
    private Date requestTime;
}
