/*
 * HQL queries for app versions: a paged listing with optional filters, and the newest published
 * version of one app.
 */
package com.lorvotix.cloud.admin.app.repository.impl;

import com.lorvotix.cloud.admin.app.entity.AppVersion;
import com.lorvotix.cloud.admin.app.repository.AppVersionDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("AppVersionDao")
public class AppVersionDaoImpl extends BaseDaoImpl<AppVersion> implements AppVersionDao {

    @Override
    public QueryResult<AppVersion> queryAppVersionResult(int start, int limit, String platform, String publishState) {
        // Each parameter is bound once but used twice; passing "" disables that filter, so
        // platform "" with state "T" lists published versions on all platforms.
        String hql = "FROM AppVersion WHERE (platform = ?1 OR '' = ?1) AND (publishState = ?2 OR '' = ?2) ORDER BY createTime DESC";
        return getQueryResultByHQL(start, limit, hql, new Object[]{platform, publishState});
    }

    @Override
    public AppVersion findNewVersion(String appId) {
        String hql = "FROM AppVersion " +
                "WHERE appId = ?1 " +
                "AND publishState = 'T' " +
                "ORDER BY createTime DESC";
        List<AppVersion> list = findByHQL(hql, new Object[]{appId});
        // The newest by createTime wins; null when none is published, which the service turns into
        // RECORD_NOT_FOUND.
        return list.size() > 0 ? list.get(0) : null;
    }
}
