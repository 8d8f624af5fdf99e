/*
 * Unchecked business error that carries its message.
 */
package com.privanix.aska.domain;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

    /**
     * No constructor sets code, so getCode always returns 0.
     */
    private int code;
    private String msg;

    public BizException(String msg) {
        super(msg);
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
