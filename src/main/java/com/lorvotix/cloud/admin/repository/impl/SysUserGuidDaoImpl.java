/*
 * Looks up and removes a user's links to guid values: one link by pair, or all links by user or by
 * guid. Each delete runs in a transaction that rolls back on any Exception.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserGuid;
import com.lorvotix.cloud.admin.repository.SysUserGuidDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统用户自定义guid关系dao层实现类
 *
 */
@Repository("SysUserGuidDao")
public class SysUserGuidDaoImpl extends BaseDaoImpl<SysUserGuid> implements SysUserGuidDao {

    @Override
    public SysUserGuid getUserGuid(Long userId, String guid) {
        String hql = "FROM SysUserGuid WHERE userId = ?1 AND guid = ?2";
        List<SysUserGuid> list = findByHQL(hql, userId, guid);
        // First matching link, or null. No order is set.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserGuid(Long userId, String guid) {
        return execHQL("DELETE FROM SysUserGuid WHERE userId = ?1 AND guid = ?2", userId, guid);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserGuidByUserId(Long userId) {
        // Drops all of the user's guid links, for example when the user is removed.
        return execHQL("DELETE FROM SysUserGuid WHERE userId = ?1", userId);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserGuidByGuid(String guid) {
        // Drops every user's link to this guid.
        return execHQL("DELETE FROM SysUserGuid WHERE guid = ?1", guid);
    }
}
