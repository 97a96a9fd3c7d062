/*
 * Pages message definitions newest first, matching the title as a substring and type and push
 * status exactly.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.admin.repository.SysMessageInfoDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository("SysMessageInfoDao")
public class SysMessageInfoDaoImpl extends BaseDaoImpl<SysMessageInfo> implements SysMessageInfoDao {

    @Override
    public QueryResult<SysMessageInfo> queryMessageInfoResult(int start, int limit, String type, String title, String pushStatus) {

        // An empty type or pushStatus disables that filter, but null returns no rows because both
        // comparisons are unknown.
        String hql = "FROM SysMessageInfo WHERE title LIKE ?1 AND (type = ?2 OR ?2 = '') AND (pushStatus = ?3 OR ?3 = '') " +
                "ORDER BY createTime DESC";

        return getQueryResultByHQL(start, limit, hql, "%" + title + "%", type, pushStatus);
    }
}
