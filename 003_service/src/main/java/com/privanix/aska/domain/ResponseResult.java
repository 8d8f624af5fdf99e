/*
 * Response envelope that defaults to code 200 and message success. The data constructor keeps
 * those defaults, while the ResultEnum constructor replaces both and leaves data null.
 */
package com.privanix.aska.domain;

import com.privanix.aska.domain.enums.ResultEnum;

import lombok.Data;

/**
 * 接口返回: code 200 为成功
 */
@Data
public class ResponseResult {

    private Integer code = 200;
    private String message = "success";
    private Object data;

    public ResponseResult() {
    }

    public ResponseResult(Object data) {
        this.data = data;
    }

    public ResponseResult(ResultEnum resultEnum) {
        // For example, PARAMS_ERROR gives code 1001 and its message.
        this.code = resultEnum.getCode();
        this.message = resultEnum.getMessage();
    }
}
