/*
 * Contract for scheduled jobs: paged listing and create, update and delete of stored records, plus
 * start, pause and immediate run by id.
 */
package com.lorvotix.cloud.monitor.quartz.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * 功能：定时任务
 */
public interface QuartzJobService extends BaseService<QuartzJob> {

	QueryResult<QuartzJob> queryQuartzJobResult(int start, int limit, QuartzJob quartzJob);

	QuartzJob insertQuartzJob(QuartzJob quartzJob);

	QuartzJob updateQuartzJob(QuartzJob quartzJob);

	void deleteQuartzJob(Long id);

	void startQuartzJob(Long id);

	void pauseQuartzJob(Long id);

	void executeQuartzJob(Long id);

}
