/*
 * Error codes with Chinese messages used by ResponseResult(ResultEnum). 500 is generic, and 1001
 * to 1004 cover bad parameters, a missing order, an already paid order and an already refunded
 * order.
 */
package com.privanix.aska.domain.enums;

public enum ResultEnum {
    UNKNOWN_ERROR(500, "未知错误"),
    PARAMS_ERROR(1001, "参数错误"),
    NO_ORDER_ERROR(1002, "订单不存在"),
    ORDER_PAID_ERROR(1003, "订单已支付"),
    REFUNDED_ERROR(1004, "订单已退款");

    private final int code;
    private final String message;

    ResultEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
