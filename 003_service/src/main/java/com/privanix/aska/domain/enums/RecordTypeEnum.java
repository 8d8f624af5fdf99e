/*
 * Split-row codes: 1 for a payment and 2 for a refund, returned as Integer by getType.
 */
package com.privanix.aska.domain.enums;

/**
 * 分账记录类型: 支付分账, 退款回退
 */
public enum RecordTypeEnum {
    TYPE_PAY(1),
    TYPE_REFUND(2);

    private final Integer type;

    RecordTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
