/*
 * Reads a user's password-change history, newest first, or only its latest entry, and deletes the
 * whole history in a transaction.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.admin.repository.SysUserPassDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户密码操作dao层实现类
 *
 */
@Repository("SysUserPassDao")
public class SysUserPassDaoImpl extends BaseDaoImpl<SysUserPass> implements SysUserPassDao {

    @Override
    public List<SysUserPass> listUserPassByUserId(Long userId) {
        return findByHQL("FROM SysUserPass WHERE userId = ?1 ORDER BY changeTime DESC", userId );
    }

    @Override
    public SysUserPass getRecentlyUserPassByUserId(Long userId) {
        String hql = "FROM SysUserPass WHERE userId = ?1 ORDER BY changeTime DESC";
        // Same newest-first order as the full list. The start 0 and limit 1 arguments fetch just
        // the top row, which is the most recent change.
        List<SysUserPass> userPassList =  findByHQL(0, 1, hql, userId);
        return userPassList.isEmpty() ? null : userPassList.get(0);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserPassByUserId(Long userId) {
        // Deletes every password record of the user and rolls back on any Exception.
        return execHQL("DELETE FROM SysUserPass WHERE userId = ?1", userId);
    }
}
