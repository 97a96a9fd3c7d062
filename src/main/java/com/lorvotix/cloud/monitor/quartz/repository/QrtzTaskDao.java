package com.lorvotix.cloud.monitor.quartz.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 定时任务DAO
 *
 */
public interface QrtzTaskDao extends BaseDao<QrtzTask> {

    /**
     * 查询定时任务结果
     *
     * @param start      开始
     * @param limit      限制
     * @param name       名字
     * @param status     状态
     * @return {@link QueryResult}<{@link QrtzTask}>
     */
    QueryResult<QrtzTask> queryQrtzTaskResult(int start, int limit,String name, String status);

}
