package com.lorvotix.cloud.monitor.quartz.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTaskLog;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.Date;
import java.util.List;

/**
 * 定时任务日志DAO
 *
 */
public interface QrtzTaskLogDao extends BaseDao<QrtzTaskLog> {

    /**
     * 查询定时任务日志结果
     *
     * @param start          开始
     * @param limit          限制
     * @param taskName       任务名称
     * @param taskGroup      任务组
     * @param status         状态
     * @param queryStartDate 查询开始日期
     * @param queryEndDate   查询结束日期
     * @return {@link QueryResult}<{@link QrtzTaskLog}>
     */
    QueryResult<QrtzTaskLog> queryQrtzTaskLogResult(int start, int limit,String taskName, String taskGroup, String status, Date queryStartDate, Date queryEndDate);

    /**
     * 列表定时任务日志 列表
     *
     * @param taskName       任务名称
     * @param taskGroup      任务组
     * @param status         状态
     * @param queryStartDate 查询开始日期
     * @param queryEndDate   查询结束日期
     * @return {@link List}<{@link QrtzTaskLog}>
     */
    List<QrtzTaskLog> listQrtzTaskLog(String taskName, String taskGroup, String status, Date queryStartDate, Date queryEndDate);
}
