/*
 * Fetches menus for a guid, for a parent, or as the set a user may see, and bulk-deletes a guid's
 * menus. Every query puts the highest orderNo first.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.admin.repository.SysMenusDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysMenusDao")
public class SysMenusDaoImpl extends BaseDaoImpl<SysMenus> implements SysMenusDao {

    @Override
    public List<SysMenus> listMenusByGuid(String guid) {

        return findByHQL("FROM SysMenus WHERE guid = ?1 ORDER BY orderNo DESC", guid);
    }

    @Override
    public List<SysMenus> listMenusByUpperId(Long upperId, String guid) {

        return findByHQL("FROM SysMenus WHERE upperId = ?1 AND guid = ?2 ORDER BY orderNo DESC", upperId, guid);
    }

    @Override
    public List<SysMenus> listMenusByUserId(Long userId, Long deptId, String guid) {

        // A menu qualifies if it has menuProperty '1' in the guid, with no role check, or if
        // SysRoleMenu grants it to a role that the user holds in the given department and guid. ?3
        // is used in both branches, and DISTINCT drops the repeats that occur when several roles
        // grant the same menu.
        String hql = "SELECT DISTINCT m FROM SysMenus m WHERE (m.menuProperty = '1' AND m.guid = ?3) " +
                "OR m.menuId IN ( SELECT rm.menuId FROM SysRoleMenu rm WHERE rm.roleId IN ( " +
                "SELECT ur.roleId FROM SysUserRole ur, SysRoles r WHERE ur.roleId = r.roleId AND ur.userId = ?1 " +
                "AND r.deptId = ?2 AND r.guid = ?3 " +
                ") ) ORDER BY m.orderNo DESC";

        return findByHQL(hql, userId, deptId, guid);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteByGuid(String guid) {
        return execHQL("DELETE FROM SysMenus WHERE guid = ?1", guid);
    }
}
