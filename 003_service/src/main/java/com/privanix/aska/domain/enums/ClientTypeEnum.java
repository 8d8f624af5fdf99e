/*
 * Client types wx and app; each returns its own name from getType.
 */
package com.privanix.aska.domain.enums;

public enum ClientTypeEnum {
    wx("wx"),
    app("app");

    private final String type;

    ClientTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
