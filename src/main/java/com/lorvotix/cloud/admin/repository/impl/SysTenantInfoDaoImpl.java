/*
 * Pages through tenant records with optional filters, leaving out rows whose status is '-9'.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysTenantInfo;
import com.lorvotix.cloud.admin.repository.SysTenantInfoDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;

/**
 * 租户管理 dao层实现类
 *
 */
@Repository("SysTenantInfoDao")
public class SysTenantInfoDaoImpl extends BaseDaoImpl<SysTenantInfo> implements SysTenantInfoDao {

    @Override
    public QueryResult<SysTenantInfo> queryTenantInfoResult(int start, int limit, String name, String serialNumber,
                                                            String type, String status) {
        // Each of serialNumber, type and status is matched exactly, and an empty string turns that
        // filter off. The name filter is a substring match, and rows come out ordered by orderNo
        // descending.
        String hql = "FROM SysTenantInfo WHERE status != '-9' AND name LIKE ?1 AND (serialNumber = ?2 OR ?2 = '') " +
                "AND (type = ?3 OR ?3 = '') AND (status = ?4 OR ?4 = '') ORDER BY orderNo DESC";
        return getQueryResultByHQL(start,limit,hql, "%" + name + "%", serialNumber, type, status);
    }
}
