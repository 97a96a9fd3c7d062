/*
 * Queries the links between tenants and users: a filtered, paged list, a lookup by user, and a
 * count. The list and the count use the same non-negative bindStatus condition, so the count
 * equals the unfiltered list total for a tenant.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysTenantUser;
import com.lorvotix.cloud.admin.repository.SysTenantUserDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 系统租户用户dao层实现类
 *
 */
@Repository("SysTenantUserDao")
public class SysTenantUserDaoImpl extends BaseDaoImpl<SysTenantUser> implements SysTenantUserDao {

    /**
     * CAST(bindStatus AS Integer) compares the status as a number, so only rows with a non-negative
     * bind status are listed. An empty bindStatus lists all of those, newest first.
     */
    @Override
    public QueryResult<SysTenantUser> queryTenantUserResult(int start, int limit, Long tenantId,
                                                            String userName, String bindStatus) {
        String hql = "FROM SysTenantUser WHERE CAST(bindStatus AS Integer) >= 0 AND tenantId = ?1 AND userName LIKE ?2 " +
                "AND (bindStatus = ?3 OR ?3 = '') ORDER BY createTime DESC";
        // tenantId is always required. userName is wrapped in % for a substring match.
        return getQueryResultByHQL(start, limit, hql, tenantId, "%" + userName + "%", bindStatus);
    }

    @Override
    public SysTenantUser findTenantUserByUserId(Long userId) {
        // Newest first, so a user linked to several tenants gets the most recently created link.
        // Returns null when there is none.
        String hql = "FROM SysTenantUser WHERE userId = ?1 ORDER BY createTime DESC";
        List<SysTenantUser> list = findByHQL(hql, userId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public long countTenantUser(Long tenantId) {
        // Applies only the tenant and non-negative status filters, not the name or status filters
        // of the paged query.
        String hql = "SELECT COUNT(id) FROM SysTenantUser WHERE CAST(bindStatus AS Integer) >= 0 AND tenantId = ?1";
        return getCountByHQL(hql, tenantId);
    }
}
