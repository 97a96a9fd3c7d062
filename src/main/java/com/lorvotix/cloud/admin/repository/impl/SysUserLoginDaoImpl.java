/*
 * Reads and deletes login records, which link login accounts and login types to a user.
 * Single-record lookups all take the oldest matching row by createTime, and return null when
 * nothing matches. One query returns raw column maps for a batch of users.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.repository.SysUserLoginDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户登录信息dao层实现类
 *
 */
@Repository("SysUserLoginDao")
public class SysUserLoginDaoImpl extends BaseDaoImpl<SysUserLogin> implements SysUserLoginDao {
    @Override
    public List<Map<String, Object>> listUserLoginByUserIds(List<Long> userIds) {
        // Each map is keyed by the column names shown, with user_id as a string. Ordering by
        // user_id keeps each user's login types next to each other.
        final String sql = "SELECT CONCAT(user_id, '') user_id, login_type, login_account, enable " +
                "FROM sys_user_login WHERE user_id IN (:userIds) ORDER BY user_id, login_type";
        Map<String, Object> param = new HashMap<>(1);
        // The list fills the IN clause.
        param.put("userIds", userIds);
        return findBySQLToMap(sql, param);

    }

    @Override
    public List<SysUserLogin> listUserLoginByUserId(Long userId) {
        return findByHQL("FROM SysUserLogin WHERE userId = ?1", userId);
    }

    @Override
    public List<SysUserLogin> listUserLoginByAccountType(String accountType) {
        return findByHQL("FROM SysUserLogin WHERE accountType = ?1", accountType);
    }

    @Override
    public SysUserLogin getUserLoginByAccount(String loginAccount) {
        // Ascending createTime, so the earliest record for the account wins if there are
        // duplicates.
        String hql = "FROM SysUserLogin WHERE loginAccount = ?1 ORDER BY createTime";
        List<SysUserLogin> list = findByHQL(hql, loginAccount);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public SysUserLogin getUserLoginByAccountType(Long userId, String loginType) {
        // Overload keyed by user id and login type.
        String hql = "FROM SysUserLogin WHERE userId = ?1 AND loginType = ?2 ORDER BY createTime";
        List<SysUserLogin> list = findByHQL(hql, userId, loginType);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public SysUserLogin getUserLoginByAccountType(String loginAccount, String loginType) {
        // Overload keyed by account and login type. It also returns the earliest record.
        String hql = "FROM SysUserLogin WHERE loginAccount = ?1 AND loginType = ?2 ORDER BY createTime";
        List<SysUserLogin> list = findByHQL(hql, loginAccount, loginType);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserLoginByUserId(Long userId) {
        return execHQL("DELETE FROM SysUserLogin WHERE userId = ?1", userId);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserLoginByUserType(Long userId, String loginType) {
        // Removes just one login type of the user, leaving the user's other login types.
        return execHQL("DELETE FROM SysUserLogin WHERE userId = ?1 AND loginType = ?2", userId, loginType);
    }
}
