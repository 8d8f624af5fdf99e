/*
 * Item kinds with their stored codes: coupon is 1 and order is 2, read through getType.
 */
package com.privanix.aska.domain.enums;

/**
 * 支付项目类型
 */
public enum ItemTypeEnum {
    TYPE_COUPON(1),
    TYPE_ORDER(2);

    private final int type;

    ItemTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
