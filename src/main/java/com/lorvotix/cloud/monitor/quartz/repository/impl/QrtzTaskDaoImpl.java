/*
 * Pages QrtzTask rows matching a name substring and an optional exact status, newest createTime
 * first.
 */
package com.lorvotix.cloud.monitor.quartz.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.monitor.quartz.repository.QrtzTaskDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository("QrtzTaskDao")
public class QrtzTaskDaoImpl extends BaseDaoImpl<QrtzTask> implements QrtzTaskDao {

    @Override
    public QueryResult<QrtzTask> queryQrtzTaskResult(int start, int limit, String name, String status) {
        // An empty status disables its filter through '' = ?2; name "job" becomes pattern %job%,
        // while a null name becomes %null%.
        String hql =
                "FROM QrtzTask WHERE taskName LIKE ?1 AND (status = ?2 OR '' = ?2) ORDER BY createTime DESC";
        return getQueryResultByHQL(start, limit, hql, new Object[]{"%" + name + "%", status});
    }
}
