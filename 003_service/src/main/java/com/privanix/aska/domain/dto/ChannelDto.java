/*
 * Channel create, update and query parameters matching the AskaChannels fields, plus cashAmount
 * and paging that defaults to page 1 with 10 rows.
 */
package com.privanix.aska.domain.dto;

import lombok.Data;

/**
 * 渠道参数
 */
@Data
public class ChannelDto {

    private String t;
    private Long channelId;
    private String name;
    private Integer ownerId;
    private String account;
    private String accountName;
    private String accountType;
    private String relation;
    private String tripartite;
    /**
     * tripvalue and cashSplit are String here but Integer on AskaChannels, so copying them needs
     * parsing.
     */
    private String tripvalue;
    private String cashSplit;
    private Integer realtimeSplit;
    private String status;
    private Integer cashAmount;
    private String payeeName;
    private String idCardPhoto;
    private String bankCardFront;
    private String bankCardBack;
    private Integer pageNum = 1;
    private Integer pageSize = 10;
}
