/*
 * Manages user-department links. Lookups return SysUserDept rows by user, department, or
 * department code within a guid. The deletes remove links by guid, department, user, or pair, and
 * each runs in a transaction that rolls back on any Exception.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserDept;
import com.lorvotix.cloud.admin.repository.SysUserDeptDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统用户部门关系dao层实现类
 *
 */
@Repository("SysUserDeptDao")
public class SysUserDeptDaoImpl extends BaseDaoImpl<SysUserDept> implements SysUserDeptDao {

    @Override
    public List<SysUserDept> listUserDeptByUserId(Long userId, String guid) {
        // Only links recorded under the given guid.
        return findByHQL("FROM SysUserDept WHERE userId = ?1 AND guid = ?2", userId, guid);
    }

    @Override
    public List<SysUserDept> listUserDeptByDeptId(Long deptId) {
        return findByHQL("FROM SysUserDept WHERE deptId = ?1", deptId);
    }

    @Override
    public SysUserDept getUserDept(Long userId, Long deptId) {
        String hql = "FROM SysUserDept WHERE userId = ?1 AND deptId = ?2";
        List<SysUserDept> list = findByHQL(hql, userId, deptId);
        // Returns one link or null, with no order set when the pair appears more than once.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public SysUserDept getUserDept(Long userId, String depCode, String guid) {
        // Resolves the department by code within the guid, then checks the user's link to it.
        final String hql = "SELECT T1 FROM SysUserDept T1, SysDepts T2 WHERE T1.deptId = T2.deptId" +
                " AND T1.userId = ?1 AND T2.deptCode = ?2 AND T2.guid = ?3";
        List<SysUserDept> list = findByHQL(hql, userId, depCode, guid);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserDeptByGuid(String guid) {
        // Removes every link under the guid, whatever the user or department.
        return execHQL("DELETE FROM SysUserDept WHERE guid = ?1", guid);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserDeptByDeptId(Long deptId) {
        return execHQL("DELETE FROM SysUserDept WHERE deptId = ?1", deptId);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserDeptByUserId(Long userId) {
        return execHQL("DELETE FROM SysUserDept WHERE userId = ?1", userId);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserDeptByUserDeptId(Long userId, Long deptId) {
        // Removes only the link for this exact user and department pair.
        return execHQL("DELETE FROM SysUserDept WHERE userId = ?1 AND deptId = ?2", userId, deptId);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserDeptByUserGuid(Long userId, String guid) {
        return execHQL("DELETE FROM SysUserDept WHERE userId = ?1 AND guid = ?2", userId, guid);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int deleteUserDeptByUserDeptCodeGuid(Long userId, String deptCode, String guid) {
        // Native SQL keeps the delete to one statement with a subquery. The named :guid is used
        // twice and bound once, so link and department must share the guid.
        final String sql = "DELETE FROM sys_user_dept WHERE user_id = :userId AND guid = :guid " +
                "AND dept_id IN ( SELECT dept_id FROM sys_depts WHERE dept_code = :deptCode AND guid = :guid)";
        Map<String, Object> params = new HashMap<>(3);
        params.put("userId", userId);
        params.put("guid", guid);
        params.put("deptCode", deptCode);
        // Returns execSQL's result for the delete.
        return execSQL(sql, params);
    }
}
