package com.lorvotix.cloud.monitor.quartz.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTaskLog;
import com.lorvotix.cloud.monitor.quartz.repository.QrtzTaskLogDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("QrtzTaskLogDao")
public class QrtzTaskLogDaoImpl extends BaseDaoImpl<QrtzTaskLog> implements QrtzTaskLogDao {

    @Override
    public QueryResult<QrtzTaskLog> queryQrtzTaskLogResult(int start, int limit, String taskName, String taskGroup, String status, Date queryStartDate, Date queryEndDate) {
        // An empty group or status disables that filter. The start day and the end day are both
        // inclusive: with a start day D and an end day D+2, runs on D, D+1 and D+2 match. A null
        // date disables its bound.
        String hql =
                "FROM QrtzTaskLog WHERE taskName LIKE ?1 AND (taskGroup = ?2 or '' = ?2) AND (status = ?3 OR '' = ?3) AND (DATE(startTime) >= ?4 OR ?4 IS NULL) AND (DATE(startTime) <= ?5 OR ?5 IS NULL) ORDER BY startTime DESC";
        return getQueryResultByHQL(start, limit, hql, new Object[]{"%" + taskName + "%", taskGroup, status, queryStartDate, queryEndDate});
    }

    @Override
    public List<QrtzTaskLog> listQrtzTaskLog(String taskName, String taskGroup, String status, Date queryStartDate, Date queryEndDate) {
        // This uses the same filter as the paged query and must stay in step with it.
        String hql = "FROM QrtzTaskLog WHERE taskName LIKE ?1 AND (taskGroup = ?2 OR '' = ?2) AND (status = ?3 OR '' = ?3) AND (DATE(startTime) >= ?4 OR ?4 IS NULL) AND (DATE(startTime) <= ?5 OR ?5 IS NULL) ORDER BY startTime DESC";
        return findByHQL(hql, new Object[]{"%" + taskName + "%", taskGroup, status, queryStartDate, queryEndDate});
    }
}
