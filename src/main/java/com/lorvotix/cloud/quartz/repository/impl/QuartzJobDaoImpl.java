package com.lorvotix.cloud.quartz.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.quartz.repository.QuartzJobDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository("OldQuartzJobDao")
public class QuartzJobDaoImpl extends BaseDaoImpl<QuartzJob> implements QuartzJobDao {

    @Override
    public QueryResult<QuartzJob> queryQuartzJobResult(int start, int limit, QuartzJob quartzJob) {
        // The job name is matched as a substring. An empty status matches every status, because ''
        // = ?2 then holds. Results are ordered by orderNo, highest first.
        String hql = "FROM QuartzJob WHERE jobName LIKE ?1 AND (status = ?2 OR '' = ?2) ORDER BY orderNo DESC";
        return getQueryResultByHQL(start, limit, hql, new Object[]{"%" + quartzJob.getJobName() + "%", quartzJob.getStatus()});
    }

}
