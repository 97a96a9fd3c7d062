/*
 * Data access for QuartzJob records: the inherited base operations plus one paged, filtered
 * listing.
 */
package com.lorvotix.cloud.monitor.quartz.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 功能：定时任务
 */
public interface QuartzJobDao extends BaseDao<QuartzJob> {

	QueryResult<QuartzJob> queryQuartzJobResult(int start, int limit, QuartzJob quartzJob);

}
