/*
 * Reads role-to-menu links and bulk-deletes them, with each delete keyed on one column: guid, role
 * or menu. Each delete runs in its own transaction that also rolls back on checked exceptions, and
 * it returns whatever execHQL returns.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysRoleMenu;
import com.lorvotix.cloud.admin.repository.SysRoleMenuDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysRoleMenuDao")
public class SysRoleMenuDaoImpl extends BaseDaoImpl<SysRoleMenu> implements SysRoleMenuDao {

    @Override
    public List<SysRoleMenu> listRoleMenuByRoleId(Long roleId) {
        // Returns all links for one role, in no particular order.
        return findByHQL("FROM SysRoleMenu WHERE roleId = ?1", roleId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteRoleMenuByGuid(String guid) {
        return execHQL("DELETE FROM SysRoleMenu WHERE guid = ?1", guid);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteRoleMenuByRoleId(Long roleId) {
        return execHQL("DELETE FROM SysRoleMenu WHERE roleId = ?1", roleId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteRoleMenuByMenuId(Long menuId) {
        // Removes the menu from every role that granted it, in all guids.
        return execHQL("DELETE FROM SysRoleMenu WHERE menuId = ?1", menuId);
    }
}
