/*
 * Queries and deletes user-to-role links in SysUserRole, sometimes narrowing them by the role's
 * code or department through SysRoles. The batch read returns map rows with string ids, the other
 * reads return entities, and the single lookups give the first match or null. Each delete runs
 * under @Transactional with rollback on any Exception and returns the int produced by execHQL.
 * Some methods filter by guid and some do not, so check which one fits before reusing it across
 * guids.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserRole;
import com.lorvotix.cloud.admin.repository.SysUserRoleDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 【数据层】人员关联角色接口实现层
 */
@Repository("SysUserRoleDao")
public class SysUserRoleDaoImpl extends BaseDaoImpl<SysUserRole> implements SysUserRoleDao {

    @Override
    public List<Map<String, Object>> listUserRolesByUserIds(List<Long> userIds, String guid) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // Ids are cast to text with CONCAT so the map rows carry them as strings.
        sql.append("CONCAT(T1.user_id, '') user_id, ");
        sql.append("CONCAT(T1.role_id, '') role_id, ");
        sql.append("T2.role_name ");
        sql.append("FROM ");
        // The comma join with the WHERE below is an inner join, so a link whose role has no
        // sys_roles row under the same guid is dropped. This differs from the LEFT JOIN used for
        // posts.
        sql.append("( SELECT user_id, role_id FROM sys_user_role WHERE user_id IN (:userIds) AND guid = :guid ) T1, ");
        // :guid is bound once and used in both subqueries, so the user link and the role must
        // carry the same guid to appear.
        sql.append("( SELECT role_id, role_name FROM sys_roles WHERE guid = :guid ) T2 ");
        sql.append("WHERE T1.role_id = T2.role_id");
        Map<String, Object> params = new HashMap<>(3);
        params.put("userIds", userIds);
        params.put("guid", guid);
        return findBySQLToMap(sql.toString(), params);
    }

    @Override
    public List<SysUserRole> listUserRoles(Long userId, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUserRole ");
        hql.append("WHERE userId = ?1 ");
        hql.append("AND guid = ?2");
        return findByHQL(hql.toString(), new Object[]{userId, guid});
    }

    @Override
    public List<SysUserRole> listUserRoles(Long roleId) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUserRole ");
        // No guid condition applies here, so every user link to this role is returned, whatever
        // its guid.
        hql.append("WHERE roleId= ?1");
        return findByHQL(hql.toString(), new Object[]{roleId});
    }

    @Override
    public SysUserRole getUserRole(Long userId, Long roleId) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUserRole ");
        hql.append("WHERE userId = ?1 ");
        hql.append("AND roleId = ?2");
        List<SysUserRole> list = findByHQL(hql.toString(), new Object[]{userId, roleId});
        // The query has no ORDER BY, so if several rows match, which one is returned is not fixed;
        // an empty result yields null.
        return !list.isEmpty() ? list.get(0) : null;
    }

    @Override
    public SysUserRole getUserRole(Long userId, String roleCode, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("SELECT T1 ");
        hql.append("FROM SysUserRole T1, SysRoles T2 ");
        hql.append("WHERE T1.roleId = T2.roleId ");
        hql.append(" AND T1.userId = ?1 ");
        hql.append("AND T2.roleCode = ?2 ");
        // The guid condition sits on the role (T2), not on the link row (T1), so the match is by
        // role code within that guid.
        hql.append("AND T2.guid = ?3");
        List<SysUserRole> list = findByHQL(hql.toString(), new Object[]{userId, roleCode, guid});
        // Returns the first row or null, with no ordering.
        return !list.isEmpty() ? list.get(0) : null;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByGuid(String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserRole ");
        // Removes every user-role link with this guid, for all users at once.
        hql.append("WHERE guid = ?1");
        return execHQL(hql.toString(), new Object[]{guid});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByUserId(Long userId) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserRole ");
        // No guid condition, so the user's role links under every guid are removed.
        hql.append("WHERE userId = ?1");
        return execHQL(hql.toString(), new Object[]{userId});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByUserGuid(Long userId, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserRole ");
        hql.append("WHERE userId = ?1 ");
        hql.append("AND guid = ?2");
        return execHQL(hql.toString(), new Object[]{userId, guid});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByUserRoleId(Long userId, Long roleId) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserRole ");
        hql.append("WHERE userId = ?1 ");
        hql.append("AND roleId = ?2");
        return execHQL(hql.toString(), new Object[]{userId, roleId});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByUserDeptId(Long userId, Long deptId) {
        StringBuilder hql = new StringBuilder();
        // The correlated EXISTS limits the delete to links whose role belongs to deptId. For
        // example, userId 3 and deptId 10 remove user 3's roles in department 10 and leave the
        // user's other roles.
        hql.append("DELETE FROM SysUserRole T1 ");
        hql.append("WHERE T1.userId = ?1 ");
        hql.append("AND EXISTS ( ");
        hql.append("SELECT T2.roleId ");
        hql.append("FROM SysRoles T2 ");
        hql.append("WHERE T1.roleId = T2.roleId AND T2.deptId = ?2");
        hql.append(")");
        return execHQL(hql.toString(), new Object[]{userId, deptId});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByUserRoleCode(Long userId, String roleCode) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserRole ");
        hql.append("WHERE userId = ?1 ");
        // roleCode is matched against roles of every guid, so the user's links to any role with
        // that code are removed. deleteUserRoleByUserRoleCodeGuid keeps this within one guid.
        hql.append("AND roleId IN (");
        hql.append("SELECT roleId FROM SysRoles ");
        hql.append("WHERE roleCode = ?2");
        hql.append(")");
        return execHQL(hql.toString(), new Object[]{userId, roleCode});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteUserRoleByUserRoleCodeGuid(Long userId, String roleCode, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserRole ");
        hql.append("WHERE userId = ?1 ");
        hql.append("AND roleId IN (");
        hql.append("SELECT roleId FROM SysRoles ");
        // Here the role must have both the code and the guid for the link to be removed.
        hql.append("WHERE roleCode = ?2 AND guid = ?3");
        hql.append(")");
        return execHQL(hql.toString(), new Object[]{userId, roleCode, guid});
    }

}
