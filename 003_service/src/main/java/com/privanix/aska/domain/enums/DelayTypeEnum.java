package com.privanix.aska.domain.enums;

/**
 * 延时任务类型: 通知重试, 分账
 */
public enum DelayTypeEnum {
    TYPE_NOTIFY,
    TYPE_SPLIT
}
