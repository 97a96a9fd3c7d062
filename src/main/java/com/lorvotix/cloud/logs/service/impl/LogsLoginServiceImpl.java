/*
 * Records and queries user login logs. insertLoginLog stamps a generated id and the current time
 * onto the given entity and inserts it. The query methods pass their filters unchanged to
 * LogsLoginDao, which matches userName as a substring, treats '' as no filter for status and
 * ipaddr, keeps whole days, and sorts newest first.
 */
package com.lorvotix.cloud.logs.service.impl;

import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsLogin;
import com.lorvotix.cloud.logs.repository.LogsLoginDao;
import com.lorvotix.cloud.logs.service.LogsLoginService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 用户登录日志Service实现
 */
@Service("LogsLoginService")
public class LogsLoginServiceImpl extends BaseServiceImpl<LogsLogin> implements LogsLoginService {
    @Resource(name = "LogsLoginDao")
    private LogsLoginDao logsLoginDao;

    /**
     * 记录登录信息
     *
     * @param logsLogin 访问日志对象
     */
    @Override
    public LogsLogin insertLoginLog(LogsLogin logsLogin) {
        // Any id or time set by the caller is overwritten.
        logsLogin.setLoginId(IdWorker.getInstance().nextId());
        // Uses the server's default time zone.
        logsLogin.setLoginTime(LocalDateTime.now());
        logsLoginDao.insert(logsLogin);
        // Returns the same object, now carrying its id and time.
        return logsLogin;
    }

    /**
     * 查询登录日志分页记录
     *
     * @param userName 用户账号
     * @param status   状态
     * @param ipaddr   ip
     * @return QueryResult<LogsLogin>
     */
    @Override
    public QueryResult<LogsLogin> queryLoginLogResult(int start, int limit, String userName, String status,
                                                      String ipaddr, Date queryStartDate, Date queryEndDate) {
        // A null userName becomes the pattern "%null%". A null status or ipaddr matches nothing,
        // so pass '' to skip those filters.
        return logsLoginDao.queryLoginLogResult(start, limit, userName, status, ipaddr, queryStartDate, queryEndDate);
    }

    /**
     * 查询登录日志记录
     *
     * @param userName 用户账号
     * @param status   状态
     * @param ipaddr   ip
     * @return List<LogsLogin>
     */
    @Override
    public List<LogsLogin> listLoginLog(String userName, String status,
                                        String ipaddr, Date queryStartDate, Date queryEndDate) {
        // Same filters as the paged query, but every match is returned.
        return logsLoginDao.listLoginLog(userName, status, ipaddr, queryStartDate, queryEndDate);
    }

}
