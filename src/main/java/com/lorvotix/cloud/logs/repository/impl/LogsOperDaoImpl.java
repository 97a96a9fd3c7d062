package com.lorvotix.cloud.logs.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.logs.repository.LogsOperDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 操作日志Dao实现
 */
@Repository("LogsOperDao")
public class LogsOperDaoImpl extends BaseDaoImpl<LogsOper> implements LogsOperDao {

    /**
     * 查询操作日志分页记录
     *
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
    @Override
    public QueryResult<LogsOper> queryOperLogResult(int start, int limit, String title, String businessType,
                                             String operatorType, String operIp, String operName, String status, Date queryStartDate, Date queryEndDate) {

        // title and operName are substring matches. businessType, operatorType, operIp and status
        // are ignored only when they are '', because a null never equals ''. Days compare without
        // time: a row counts if it falls on or after the start day and on or before the end day.
        // A null date removes that bound. Results are newest first.
        String hql = "FROM LogsOper WHERE title LIKE ?1 AND (businessType = ?2 OR ?2 = '') AND (operatorType = ?3 OR ?3 = '') AND (operIp = ?4 OR '' = ?4) " +
                "AND operName LIKE ?5 AND (status = ?6 OR ?6 = '') AND (DATE(operTime) >= ?7 OR ?7 IS NULL) AND (DATE(operTime) <= ?8 OR ?8 IS NULL) " +
                "ORDER BY operTime DESC";
        // Array positions must line up with ?1 to ?8. The two LIKE values are wrapped in %.
        return super.getQueryResultByHQL(start, limit, hql, new Object[]{"%" + title + "%", businessType, operatorType, operIp, "%" + operName + "%", status, queryStartDate, queryEndDate});
    }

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
    @Override
    public List<LogsOper> listOperLog(String title, String businessType,
                                      String operatorType, String operIp, String operName, String status, Date queryStartDate, Date queryEndDate) {
        String hql = "FROM LogsOper WHERE title LIKE ?1 AND (businessType = ?2 OR ?2 = '') AND (operatorType = ?3 OR ?3 = '') AND (operIp = ?4 OR '' = ?4) " +
                "AND operName LIKE ?5 AND (status = ?6 OR ?6 = '') AND (DATE(operTime) >= ?7 OR ?7 IS NULL) AND (DATE(operTime) <= ?8 OR ?8 IS NULL) " +
                "ORDER BY operTime DESC";
        // These are the same conditions as the paged query, but every match is returned.
        return super.findByHQL(hql, new Object[]{"%" + title + "%", businessType, operatorType, operIp, "%" + operName + "%", status, queryStartDate, queryEndDate});
    }

}
