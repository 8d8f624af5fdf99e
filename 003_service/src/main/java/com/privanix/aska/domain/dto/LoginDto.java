package com.privanix.aska.domain.dto;

import lombok.Data;

/**
 * 登录参数, t 为登录后的 token
 */
@Data
public class LoginDto {

    private String username;
    private String password;
    private String t;
}
