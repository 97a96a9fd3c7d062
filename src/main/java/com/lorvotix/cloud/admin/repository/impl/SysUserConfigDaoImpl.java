/*
 * Reads one user's configuration within a guid, and deletes all of a user's configurations.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.admin.repository.SysUserConfigDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统用户配置dao层实现类
 *
 */
@Repository("SysUserConfigDao")
public class SysUserConfigDaoImpl extends BaseDaoImpl<SysUserConfig> implements SysUserConfigDao {
    @Override
    public SysUserConfig getConfigByUserId(Long userId, String guid) {
        String hql = "FROM SysUserConfig WHERE userId = ?1 AND guid = ?2";
        List<SysUserConfig> list = findByHQL(hql, userId, guid);
        // Returns the first match, or null if there is none. No order is set.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserConfigByUserId(Long userId) {
        // Removes the user's configurations across every guid.
        return execHQL("DELETE FROM SysUserConfig WHERE userId = ?1", userId);
    }
}
