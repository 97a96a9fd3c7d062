/*
 * Reads role-to-resource links and bulk-deletes them, with each delete keyed on one column: guid,
 * resource or role. Each delete runs in its own transaction that also rolls back on checked
 * exceptions, and it returns whatever execHQL returns.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysRoleRes;
import com.lorvotix.cloud.admin.repository.SysRoleResDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysRoleResDao")
public class SysRoleResDaoImpl extends BaseDaoImpl<SysRoleRes> implements SysRoleResDao {

    @Override
    public List<SysRoleRes> listRoleResByRoleId(Long roleId) {
        // Returns all links for one role, in no particular order.
        return findByHQL("FROM SysRoleRes WHERE roleId = ?1", roleId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteRoleResByGuid(String guid) {
        return execHQL("DELETE FROM SysRoleRes WHERE guid = ?1", guid);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteRoleResByResId(Long resId) {
        // Removes the resource from every role that held it, in all guids.
        return execHQL("DELETE FROM SysRoleRes WHERE resId = ?1", resId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteRoleResByRoleId(Long roleId) {
        return execHQL("DELETE FROM SysRoleRes WHERE roleId = ?1", roleId);
    }
}
