/*
 * Implements the filtered job listing in HQL through the base class's paging helper, under the
 * bean name the service injects.
 */
package com.lorvotix.cloud.monitor.quartz.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.monitor.quartz.repository.QuartzJobDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository("QuartzJobDao")
@SuppressWarnings("unchecked")
public class QuartzJobDaoImpl extends BaseDaoImpl<QuartzJob> implements QuartzJobDao {

	@Override
	public QueryResult<QuartzJob> queryQuartzJobResult(int start, int limit, QuartzJob quartzJob) {
		// The name matches as a substring, so "bak" becomes "%bak%". An empty status disables the
		// status filter, and the newest orderNo comes first.
		String hql = "FROM QuartzJob WHERE jobName LIKE ?1 AND (status = ?2 OR '' = ?2) ORDER BY orderNo DESC";
		return getQueryResultByHQL(start, limit, hql, new Object[]{"%" + quartzJob.getJobName() + "%", quartzJob.getStatus()});
	}

}
