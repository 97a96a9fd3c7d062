package com.lorvotix.cloud.logs.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.Date;
import java.util.List;

/**
 * 操作日志Dao接口
 */
public interface LogsOperDao extends BaseDao<LogsOper> {

    /**
     * 查询操作日志分页记录
     *
     * @param start, 开始记录
     * @param limit, 偏移量
     * @param title, 字段
     * @param businessType, 业务类型
     * @param operatorType, 操作类型
     * @param operIp, 客户端ip
     * @param operName, 操作人员
     * @param status, 状态
     * @param queryStartDate, 当前记录开始
     * @param queryEndDate, 查询结束时间
     * @return QueryResult<LogsOper>
     */
    QueryResult<LogsOper> queryOperLogResult(int start, int limit, String title, String businessType,
                                             String operatorType, String operIp, String operName, String status, Date queryStartDate, Date queryEndDate);

    /**
     * 查询操作日志记录
     *
     * @param title, 字段
     * @param businessType, 业务类型
     * @param operatorType, 操作类型
     * @param operIp, 客户端ip
     * @param operName, 操作人员
     * @param status, 状态
     * @param queryStartDate, 当前记录开始
     * @param queryEndDate, 查询结束时间
     * @return List<LogsOper>
     */
    List<LogsOper> listOperLog(String title, String businessType,
                               String operatorType, String operIp, String operName, String status, Date queryStartDate, Date queryEndDate);
}
