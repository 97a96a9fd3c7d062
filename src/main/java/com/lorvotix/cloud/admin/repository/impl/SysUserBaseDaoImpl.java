/*
 * Finds user base records by joining through the login, department-link and role-link entities, or
 * by department or role code within a guid. It also lists users by authId. All methods are reads
 * that return SysUserBase entities through findByHQL.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.repository.SysUserBaseDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 用户基础信息dao层实现类
 *
 */
@Repository("SysUserBaseDao")
public class SysUserBaseDaoImpl extends BaseDaoImpl<SysUserBase> implements SysUserBaseDao {

    @Override
    public List<SysUserBase> listUserBase(String loginCode, String nickName,String deptIds,
                                          String roleIds, String guid) {
        // deptIds and roleIds are comma-separated id lists: an id matches only as a whole item of
        // its list, and an empty list turns that filter off.
        String hql = "SELECT distinct ub from SysUserBase ub, SysUserLogin lc, SysUserDept ud, SysUserRole ur " +
                "WHERE ub.userId = lc.userId " +
                "AND ub.userId = ud.userId " +
                "AND ub.userId = ur.userId " +
                "AND (lc.loginAccount = ?1 OR '' = ?1) " +
                "AND (LOCATE(CONCAT(',', ud.deptId, ','), CONCAT(',', ?3, ',')) > 0 OR '' = ?3)  AND (ud.guid = ?5 OR '' = ?5) " +
                "AND (LOCATE(CONCAT(',', ur.roleId, ','), CONCAT(',', ?4, ',')) > 0 OR '' = ?4) AND (ur.guid = ?5 OR '' = ?5) " +
                "AND ub.nickName LIKE ?2";
        // Arguments bind to ?1..?5 in order. Example: deptIds "3,15" becomes ",3,15,", so dept 15
        // matches as ",15," but dept 1 does not, since ",1," is not found. The joins are inner, so
        // a user missing a login, department or role row is never returned. DISTINCT is needed
        // because a user with 2 departments and 3 roles yields 6 joined rows. guid is applied to
        // both link rows.
        return findByHQL(hql,loginCode,"%"+nickName+"%",deptIds, roleIds,guid);
    }

    @Override
    public List<SysUserBase> listUserBaseByAuthId(Long authId) {
        // Latest authTime first.
        String hql = "FROM SysUserBase WHERE authId = ?1 ORDER BY authTime DESC";
        return findByHQL(hql,authId);
    }


    @Override
    public List<SysUserBase> listUserBaseByDepCode(String depCode, String guid) {
        // EXISTS returns each user at most once, even with several matching department links. The
        // guid is checked on the department, not on the link.
        String hql = "SELECT T1 from SysUserBase T1 WHERE " +
                " EXISTS(SELECT T2.deptId FROM SysUserDept T2, SysDepts T3 " +
                    "WHERE T2.deptId = T3.deptId " +
                        " AND T2.userId=T1.userId AND T3.deptCode = ?1 AND T3.guid = ?2) ";
        return findByHQL(hql,depCode,guid);
    }

    @Override
    public List<SysUserBase> listUserBaseByRoleCode(String roleCode, String guid) {
        // Same pattern as the department query: one row per user, with the guid taken from the
        // role.
        String hql = "SELECT T1 from SysUserBase T1 WHERE " +
                " EXISTS(SELECT T2.roleId FROM SysUserRole T2, SysRoles T3 " +
                    "WHERE T2.roleId = T3.roleId " +
                        " AND T2.userId=T1.userId AND T3.roleCode = ?1 AND T3.guid = ?2) ";
        return findByHQL(hql,roleCode,guid);
    }
}
