package com.lorvotix.cloud.logs.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsLogin;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.Date;
import java.util.List;

/**
 * 用户登录日志Service接口
 */
public interface LogsLoginService extends BaseService<LogsLogin> {

    /**
     * 记录登录信息
     *
     * @param logsLogin 访问日志对象
     */
    LogsLogin insertLoginLog(LogsLogin logsLogin);

    /**
     * 查询登录日志分页记录
     *
     * @param start
     * @param limit
     * @param userName 用户账号
     * @param status   状态
     * @param ipaddr   ip
     * @return QueryResult<LogsLogin>
     */
    QueryResult<LogsLogin> queryLoginLogResult(int start, int limit, String userName, String status,
                                               String ipaddr, Date queryStartDate, Date queryEndDate);

    /**
     * 查询登录日志记录
     *
     * @param userName 用户账号
     * @param status   状态
     * @param ipaddr   ip
     * @return List<LogsLogin>
     */
    List<LogsLogin> listLoginLog(String userName, String status,
                                 String ipaddr, Date queryStartDate, Date queryEndDate);

}
