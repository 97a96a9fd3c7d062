/*
 * Records and queries operation logs in the same way as the login-log service. insertOperlog
 * assigns a generated id and the current time, then inserts through LogsOperDao. The query methods
 * pass every filter straight to that DAO.
 */
package com.lorvotix.cloud.logs.service.impl;

import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.logs.repository.LogsOperDao;
import com.lorvotix.cloud.logs.service.LogsOperService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 操作日志Service实现
 */
@Service("LogsOperService")
public class LogsOperServiceImpl extends BaseServiceImpl<LogsOper> implements LogsOperService {

    @Resource(name = "LogsOperDao")
    private LogsOperDao logsOperDao;

    @Override
    public LogsOper insertOperlog(LogsOper logsOper) {
        // LogsOperListener calls insert, not this method, so imported rows get no time from here.
        logsOper.setOperId(IdWorker.getInstance().nextId());
        logsOper.setOperTime(LocalDateTime.now());
        logsOperDao.insert(logsOper);
        return logsOper;
    }

    @Override
    public QueryResult<LogsOper> queryOperLogResult(int start, int limit, String title, String businessType,
                                             String operatorType, String operIp, String operName, String status, Date queryStartDate, Date queryEndDate) {
        // title and operName become substring patterns, so "user" matches "add user". Pass '' for
        // businessType, operatorType, operIp or status to skip that filter. Equal start and end
        // dates select that single day.
        return logsOperDao.queryOperLogResult(start, limit, title, businessType, operatorType, operIp, operName, status, queryStartDate, queryEndDate);
    }

    @Override
    public List<LogsOper> listOperLog(String title, String businessType,
                                      String operatorType, String operIp, String operName, String status, Date queryStartDate, Date queryEndDate) {
        // Unpaged: returns every match, newest first.
        return logsOperDao.listOperLog(title, businessType, operatorType, operIp, operName, status, queryStartDate, queryEndDate);
    }
}
