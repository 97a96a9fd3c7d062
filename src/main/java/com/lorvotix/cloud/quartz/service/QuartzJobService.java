/*
 * Declares the job-management operations on QuartzJob records: paged search, create, edit and
 * delete, plus start, pause and immediate run. Delete, start, pause and run each take only the
 * job's Long id.
 */
package com.lorvotix.cloud.quartz.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.service.base.BaseService;

public interface QuartzJobService extends BaseService<QuartzJob> {

    QueryResult<QuartzJob> queryQuartzJobResult(int start, int pageSize, QuartzJob searchQuartzJob);

    void insertQuartzJob(QuartzJob quartzJob);

    void updateQuartzJob(QuartzJob quartzJob);

    void deleteQuartzJob(Long id);

    void startQuartzJob(Long id);

    void pauseQuartzJob(Long id);

    void executeQuartzJob(Long id);

}
