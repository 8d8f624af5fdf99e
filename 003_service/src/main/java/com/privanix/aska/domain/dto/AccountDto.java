/*
 * Account query and create parameters; paging defaults to page 1 with 10 rows.
 */
package com.privanix.aska.domain.dto;

import lombok.Data;

/**
 * 柜员查询与新建参数
 */
@Data
public class AccountDto {

    private String t;
    private String role;
    private Integer pageNum = 1;
    private Integer pageSize = 10;
    private String username;
    private String pass;
    private String name;
}
