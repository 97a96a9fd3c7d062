/*
 * Reads SysUsers entities through a paged, filtered search and through a lookup by a list of ids,
 * both sorted newest first by createTime.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.repository.SysUsersDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 【数据层】系统人员实现层
 */
@Repository("SysUsersDao")
public class SysUsersDaoImpl extends BaseDaoImpl<SysUsers> implements SysUsersDao {

    @Override
    public QueryResult<SysUsers> queryUsersResult(int start, int limit, List<Long> deptIdList, Long roleId, String loginAccount, String userName, String guid) {
        StringBuilder hql = new StringBuilder();
        hql.append("SELECT T1 ");
        hql.append("FROM SysUsers T1 ");
        // Positional parameters follow the array order at the end: ?1 deptIdList, ?2 roleId, ?3
        // loginAccount, ?4 userName, ?5 guid. INSTR(...) > 0 is a substring test, so a null
        // userName yields no rows.
        hql.append("WHERE INSTR(T1.userName, ?4) > 0 ");
        hql.append("AND EXISTS ( ");
        hql.append("SELECT T2.deptId ");
        // A user must have a SysUserDept row in one of the given departments under guid. guid is
        // not checked on T1 itself.
        hql.append("FROM SysUserDept T2 WHERE T2.userId = T1.userId AND T2.deptId IN (?1) AND T2.guid = ?5 ");
        hql.append(") ");
        // With roleId null the role test is skipped; otherwise the user must hold that role under
        // guid.
        hql.append("AND (?2 IS NULL OR EXISTS ( ");
        hql.append("SELECT T3.userId ");
        hql.append("FROM SysUserRole T3 ");
        hql.append("WHERE T3.userId = T1.userId AND T3.roleId = ?2 AND T3.guid = ?5) ");
        hql.append(") ");
        hql.append("AND EXISTS ( ");
        hql.append("SELECT T4.id ");
        hql.append("FROM SysUserLogin T4 ");
        // At least one of the user's SysUserLogin rows must contain loginAccount as a substring; a
        // null value excludes every user.
        hql.append("WHERE T4.userId = T1.userId AND INSTR(T4.loginAccount, ?3) > 0 ");
        hql.append(") ");
        hql.append("ORDER BY T1.createTime DESC");
        return getQueryResultByHQL(start, limit, hql.toString(), new Object[]{deptIdList, roleId, loginAccount, userName, guid});
    }

    @Override
    public List<SysUsers> listUserByIds(List<Long> userIds) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUsers ");
        hql.append("WHERE userId IN (?1) ");
        hql.append("ORDER BY createTime DESC");
        // The whole list is bound to ?1 and expanded inside IN.
        return findByHQL(hql.toString(), new Object[]{userIds});
    }

}
