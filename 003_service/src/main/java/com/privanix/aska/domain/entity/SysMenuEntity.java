/*
 * Menu tree node of the kind SysMenuMapper.listMenuAll returns. Lombok adds a builder, a toBuilder
 * copy, and no-argument and all-argument constructors.
 */
package com.privanix.aska.domain.entity;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 菜单, list 为子菜单, buttonNewList 为按钮(以英文名为键)
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class SysMenuEntity {

    private Long menuId;
    private Long parentId;
    private String name;
    private String englishName;
    private Integer menuLevel;
    private Integer type;
    private Integer state;
    private Integer isExist;
    /**
     * toBuilder copies the list and map references, so a copy shares its children with the
     * original.
     */
    private List<SysMenuEntity> list;
    private Map<String, SysMenuEntity> buttonNewList;
}
