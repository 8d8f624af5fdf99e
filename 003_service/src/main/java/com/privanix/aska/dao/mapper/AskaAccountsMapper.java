/*
 * MyBatis mapper for back-office accounts: insert one, find one by username, list all with a role.
 */
package com.privanix.aska.dao.mapper;

import com.privanix.aska.dao.domain.AskaAccounts;

import java.util.List;

public interface AskaAccountsMapper {

    int insertSelective(AskaAccounts record);

    AskaAccounts selectByUsername(String username);

    List<AskaAccounts> selectByRole(String role);
}
