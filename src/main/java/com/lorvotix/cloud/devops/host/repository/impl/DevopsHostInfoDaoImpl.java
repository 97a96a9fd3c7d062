/*
 * Runs the paged host search as a single HQL query with positional parameters through the
 * inherited getQueryResultByHQL.
 */
package com.lorvotix.cloud.devops.host.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.host.entity.DevopsHostInfo;
import com.lorvotix.cloud.devops.host.repository.DevopsHostInfoDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;

/**
 * 主机接口
 */
@Repository("DevopsHostInfoDao")
public class DevopsHostInfoDaoImpl extends BaseDaoImpl<DevopsHostInfo> implements DevopsHostInfoDao {

    @Override
    public QueryResult<DevopsHostInfo> queryDevopsHostInfoResult(int start, int limit, String protocol, String name, String status) {
        // An empty protocol or status makes its OR branch true, so that filter has no effect. Rows
        // sort by pxh descending, then newest first.
        String hql = "FROM DevopsHostInfo WHERE (protocol = ?1 OR '' = ?1) AND (status = ?2 OR '' = ?2) AND name LIKE ?3 ORDER BY pxh DESC, createTime DESC";
        // The name is wrapped in % for a substring match; for example, "web" matches
        // "prod-web-01".
        return getQueryResultByHQL(start, limit, hql, new Object[]{protocol, status, "%" + name + "%"});
    }

}
