/*
 * Page of results with total count, page size, current page and the page count derived from them.
 */
package com.privanix.aska.domain.utils;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageUtils {

    private List<?> list;
    private int totalCount;
    private int pageSize;
    private int currPage;
    private int totalPage;

    public PageUtils(List<?> list, int totalCount, int pageSize, int currPage) {
        this.list = list;
        this.totalCount = totalCount;
        this.pageSize = pageSize;
        this.currPage = currPage;
        // Ceiling division: 25 rows at 10 per page gives (25+9)/10 = 3, and a page size of 0
        // yields 0 instead of dividing by zero.
        this.totalPage = pageSize == 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
    }
}
