/*
 * Loads accounts by username, builds a role's menu tree, pages accounts by role and creates
 * accounts. listUserMenu fetches the role's menu rows once and hands them to createMenuTree, which
 * recurses from parent id 0 and attaches to each node its enabled child menus as a list and its
 * enabled child buttons as a map keyed by English name. addAccount hashes the password and fixes
 * role and status before inserting.
 */
package com.privanix.aska.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.crypto.digest.BCrypt;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.mapper.AskaAccountsMapper;
import com.privanix.aska.dao.mapper.SysMenuMapper;
import com.privanix.aska.domain.Constant;
import com.privanix.aska.domain.dto.AccountDto;
import com.privanix.aska.domain.entity.SysMenuEntity;
import com.privanix.aska.domain.utils.PageUtils;
import com.privanix.aska.service.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    @Resource
    private AskaAccountsMapper askaAccountsMapper;

    @Resource
    private SysMenuMapper sysMenuMapper;

    @Override
    public AskaAccounts queryAccountByUsername(String username) {
        return askaAccountsMapper.selectByUsername(username);
    }

    @Override
    public List<SysMenuEntity> listUserMenu(AskaAccounts askaAccounts){
        List<SysMenuEntity> menuList = this.sysMenuMapper.listMenuAll(askaAccounts.getRole());

        // Roots are the rows with parent id 0; the whole flat list is passed down, so the tree is
        // built in memory with no further queries.
        return createMenuTree(menuList, 0L);
    }

    /**
     * 构造菜单树
     */
    private List<SysMenuEntity> createMenuTree(List<SysMenuEntity> list,Long parentId) {
        if (list.isEmpty()){
            return new ArrayList<>();
        }
        return list.stream().filter(menu -> menu.getParentId().equals(parentId)).map((menu) -> {
            // Recurses with this menu's id as the parent over the list minus every entry at this
            // menu's level, the menu itself included, so each step works on a smaller list; root A
            // with id 10 at level 1 takes its children from the remaining rows whose parent id is
            // 10.
            List<SysMenuEntity> newList = createMenuTree(list.stream().filter(innerMenu -> !menu.getMenuLevel().equals(innerMenu.getMenuLevel())).collect(Collectors.toList()), menu.getMenuId());

            // Only children whose own state is 1 are kept, as menus or as buttons.
            List<SysMenuEntity> menuList = newList.stream()
                    .filter(innerMenu -> innerMenu.getState().equals(1))
                    .filter(innerMenu -> innerMenu.getType().equals(Constant.MenuType.MENU.getValue()))
                    .collect(Collectors.toList());
            // Collectors.toMap throws IllegalStateException if two enabled sibling buttons share
            // an English name.
            Map<String,SysMenuEntity> buttonList = newList.stream()
                    .filter(innerMenu -> innerMenu.getState().equals(1))
                    .filter(innerMenu -> innerMenu.getType().equals(Constant.MenuType.BUTTON.getValue()))
                    .collect(Collectors.toMap(SysMenuEntity::getEnglishName,sysMenu -> sysMenu));

            // Set on the source entry before toBuilder copies it, so both the input entry and the
            // returned node carry isExist 1.
            menu.setIsExist(1);

            return menu.toBuilder().list(menuList).buttonNewList(buttonList).build();
        }).collect(Collectors.toList());
    }

    @Override
    public PageUtils listUsers(AccountDto accountDto) {
        // startPage applies to the selectByRole query right after it.
        PageHelper.startPage(accountDto.getPageNum(), accountDto.getPageSize());
        List<AskaAccounts> list = this.askaAccountsMapper.selectByRole(accountDto.getRole());
        PageInfo<AskaAccounts> pageInfo = new PageInfo(list);
        return new PageUtils(pageInfo.getList(), (int) pageInfo.getTotal(), pageInfo.getPageSize(), pageInfo.getPageNum());
    }

    @Override
    public AskaAccounts addAccount(AccountDto accountDto) {
        AskaAccounts askaAccounts = new AskaAccounts();
        BeanUtil.copyProperties(accountDto, askaAccounts);
        // The password is stored as a BCrypt hash, never as given.
        askaAccounts.setPass(accountDto.getPass() == null ? null : BCrypt.hashpw(accountDto.getPass()));
        // Set after the copy, so any role or status the DTO carried is overwritten with none and
        // start.
        askaAccounts.setRole("none");
        askaAccounts.setStatus("start");
        askaAccountsMapper.insertSelective(askaAccounts);
        return askaAccounts;
    }
}
