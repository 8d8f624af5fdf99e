/*
 * Payment life-cycle codes: 0 unpaid, 1 paid, 2 split done, 3 refunded, returned as Integer by
 * getCode.
 */
package com.privanix.aska.domain.enums;

public enum PayStatusEnum {
    not_pay(0),
    pay_success(1),
    split_success(2),
    refund_success(3);

    private final Integer code;

    PayStatusEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
