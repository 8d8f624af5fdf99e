package com.privanix.aska.domain.dto;

/**
 * 提现结果, CashService 的参数; 没有调用方读取它的字段
 */
public class CashDto {
}
