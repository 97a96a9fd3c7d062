package com.lorvotix.cloud.quartz.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * DAO for QuartzJob that adds a paged search by name and status to BaseDao.
 */
public interface QuartzJobDao extends BaseDao<QuartzJob> {

    /**
     * 分页检索定时任务
     *
     * @param start     开始行数
     * @param limit     分页条数
     * @param quartzJob 定时任务
     * @return 分页查询结果
     */
    QueryResult<QuartzJob> queryQuartzJobResult(int start, int limit, QuartzJob quartzJob);

}
