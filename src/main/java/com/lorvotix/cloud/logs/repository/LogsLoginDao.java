package com.lorvotix.cloud.logs.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsLogin;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.Date;
import java.util.List;

/**
 * 用户登录日志Dao接口
 */
public interface LogsLoginDao extends BaseDao<LogsLogin> {

    /**
     * 查询系统访问分页记录
     *
     * @param start          当前记录
     * @param limit          偏移量
     * @param userName       用户账号
     * @param status         状态
     * @param ipaddr         ip
     * @param queryStartDate 开始日期
     * @param queryEndDate   结束日期
     * @return QueryResult<LogsLogin>
     */
    QueryResult<LogsLogin> queryLoginLogResult(int start, int limit, String userName, String status,
                                               String ipaddr, Date queryStartDate, Date queryEndDate);

    /**
     * 查询系统访问记录
     *
     * @param userName       用户账号
     * @param status         状态
     * @param ipaddr         ip
     * @param queryStartDate 开始日期
     * @param queryEndDate   结束日期
     * @return List<LogsLogin>
     */
    List<LogsLogin> listLoginLog(String userName, String status,
                                 String ipaddr, Date queryStartDate, Date queryEndDate);

}
