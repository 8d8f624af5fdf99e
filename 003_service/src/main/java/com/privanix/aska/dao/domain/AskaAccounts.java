/*
 * Back-office account row holding login name, password, display name, role and status.
 */
package com.privanix.aska.dao.domain;

import lombok.Data;

/**
 * 后台账号
 */
@Data
public class AskaAccounts {

    private Integer id;
    private String username;
    private String pass;
    private String name;
    private String role;
    private String status;
}
