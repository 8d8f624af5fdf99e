/*
 * MyBatis mapper listing the menu entries for a given role.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.domain.entity.SysMenuEntity;

import java.util.List;

public interface SysMenuMapper {

    List<SysMenuEntity> listMenuAll(String role);
}
