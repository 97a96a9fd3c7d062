/*
 * Reads and deletes system role records, each scoped by a guid value and, in several methods, by
 * department. The two paged queries run native SQL through getQueryResultBySQLToMap and return
 * rows as column-alias maps, while the list and lookup methods use HQL through findByHQL and
 * return SysRoles entities. Every list query sorts by orderNo descending. The delete runs in its
 * own transaction.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.repository.SysRolesDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统角色dao层实现类
 *
 */
@Repository("SysRolesDao")
public class SysRolesDaoImpl extends BaseDaoImpl<SysRoles> implements SysRolesDao {

    /**
     * Lists one guid's roles page by page. An empty roleType turns off the type filter, and name
     * and code match as substrings.
     */
    @Override
    public QueryResult<Map<String, Object>> queryRolesResult(int start, int limit, String roleType, String roleName,
                                                             String roleCode, String guid) {
        // CONCAT(x, '') turns the numeric ids into strings in the returned maps, and DATE_FORMAT
        // renders createTime as text such as 2000-01-02 03:04:05.
        final String sql = "SELECT CONCAT(T.dept_id, '') deptId, CONCAT(T.role_id, '') roleId, T.role_type roleType, " +
                "T.role_name roleName, T.role_code roleCode, T.summary summary, T.order_no orderNo, guid, " +
                "DATE_FORMAT(T.create_time, '%Y-%m-%d %H:%i:%s') createTime FROM sys_roles T " +
                "WHERE T.guid = :guid AND (T.role_type = :roleType OR '' = :roleType)  " +
                "AND T.role_name LIKE :roleName AND T.role_code LIKE :roleCode ORDER BY T.order_no DESC";
        Map<String, Object> params = new HashMap<>(1);
        params.put("guid", guid);
        params.put("roleType", roleType);
        // Wrapping in % makes this a substring match: roleName "adm" matches "sysadmin", and an
        // empty roleName becomes "%%", which matches any non-null name.
        params.put("roleName", "%" + roleName + "%");
        params.put("roleCode", "%" + roleCode + "%");
        return getQueryResultBySQLToMap(start, limit, sql, params);
    }

    /**
     * Works like the overload above, but the candidate rows come from the union of the three
     * role-type branches before the type, name and code filters apply.
     */
    @Override
    public QueryResult<Map<String, Object>> queryRolesResult(int start, int limit, String roleType, String roleName,
                                                             String roleCode, Long deptId, List<Long> upperDepIds,
                                                             String guid) {
        // 本部门私有角色、上级部门共享角色及全局角色
        final String sql = "SELECT CONCAT(T.dept_id, '') deptId, CONCAT(T.role_id, '') roleId, T.role_type roleType, " +
                "T.role_name roleName, T.role_code roleCode, T.summary summary, T.order_no orderNo, guid, " +
                "DATE_FORMAT(T.create_time, '%Y-%m-%d %H:%i:%s') createTime FROM ( " +
                "SELECT * FROM sys_roles WHERE role_type = '0' AND guid = :guid AND dept_id = :deptId UNION ALL " +
                "SELECT * FROM sys_roles WHERE role_type = '1' AND guid = :guid AND dept_id IN (:upperDepIds) UNION ALL " +
                "SELECT * FROM sys_roles WHERE role_type = '2' AND guid = :guid ) T " +
                "WHERE (T.role_type = :roleType OR '' = :roleType)  " +
                "AND T.role_name LIKE :roleName AND T.role_code LIKE :roleCode ORDER BY T.order_no DESC";
        // All six named parameters are bound from this map. upperDepIds is a list that fills the
        // IN clause of the shared-role branch.
        Map<String, Object> params = new HashMap<>(3);
        params.put("guid", guid);
        params.put("deptId", deptId);
        params.put("upperDepIds", upperDepIds);
        params.put("roleType", roleType);
        params.put("roleName", "%" + roleName + "%");
        params.put("roleCode", "%" + roleCode + "%");
        return getQueryResultBySQLToMap(start, limit, sql, params);
    }

    @Override
    public List<SysRoles> listRolesByType(String roleType, String guid) {
        // Filters by guid, unlike the deptId overload below.
        final String hql = "FROM SysRoles WHERE roleType = ?1 AND guid = ?2 ORDER BY orderNo DESC";
        return findByHQL(hql, roleType, guid);
    }

    @Override
    public List<SysRoles> listRolesByType(String roleType, Long deptId) {
        final String hql = "FROM SysRoles WHERE roleType = ?1 AND deptId = ?2 ORDER BY orderNo DESC";
        return findByHQL(hql, roleType, deptId);
    }

    @Override
    public List<SysRoles> listRolesByUserId(Long userId, String guid) {
        // Joins through the user-role link, so the guid is checked on the link row, not on the
        // role.
        final String hql = "SELECT T1 FROM SysRoles T1, SysUserRole T2 WHERE T1.roleId = T2.roleId " +
                "AND T2.userId = ?1 AND T2.guid = ?2 ORDER BY T1.orderNo DESC";
        return findByHQL(hql,userId, guid);
    }

    @Override
    public List<SysRoles> listRolesByUserId(Long userId, Long deptId) {
        // Here the department is checked on the role itself (T1.deptId), not on the link.
        final String hql = "SELECT T1 FROM SysRoles T1, SysUserRole T2 WHERE T1.roleId = T2.roleId " +
                "AND T2.userId = ?1 AND T1.deptId = ?2 ORDER BY T1.orderNo DESC";
        return findByHQL(hql,userId, deptId);
    }

    @Override
    public List<SysRoles> listRolesByResId(Long resId) {
        final String hql = "SELECT T1 FROM SysRoles T1, SysRoleRes T2 WHERE T1.roleId = T2.roleId AND T2.resId = ?1 ORDER BY T1.orderNo DESC";
        return findByHQL(hql, resId);
    }

    @Override
    public List<SysRoles> listRolesByDeptId(Long deptId) {
        return findByHQL("FROM SysRoles WHERE deptId = ?1 ORDER BY orderNo DESC", deptId);
    }

    @Override
    public SysRoles getRolesByRoleCode(String roleCode, String guid) {
        // There is no ORDER BY, so if several roles share a code within one guid, which one comes
        // back is not fixed. Returns null when nothing matches.
        List<SysRoles> list = findByHQL("FROM SysRoles WHERE roleCode = ?1 AND guid = ?2", roleCode, guid);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * rollbackFor Exception also rolls back on checked exceptions, which Spring's default rule
     * does not. As an HQL bulk delete, it does not cascade to link rows such as user-role entries.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteByGuid(String guid) {
        return execHQL("DELETE FROM SysRoles WHERE guid = ?1", guid);
    }
}
