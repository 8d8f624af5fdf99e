/*
 * Serializable delay-queue task with a timestamp, a unique key, its DelayTypeEnum type and an
 * untyped payload.
 */
package com.privanix.aska.domain;

import com.privanix.aska.domain.enums.DelayTypeEnum;

import java.io.Serializable;

import lombok.Data;

/**
 * 延时队列中的任务
 */
@Data
public class DelayObjectWrapper implements Serializable {

    private long timestamp;
    private String unionKey;
    private DelayTypeEnum type;
    /**
     * data is an Object, so the wrapper only serializes if the payload is serializable too.
     */
    private Object data;
}
