package com.lorvotix.cloud.logs.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.entity.LogsLogin;
import com.lorvotix.cloud.logs.repository.LogsLoginDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 用户登录日志Dao实现
 */
@Repository("LogsLoginDao")
public class LogsLoginDaoImpl extends BaseDaoImpl<LogsLogin> implements LogsLoginDao {

    @Override
    public QueryResult<LogsLogin> queryLoginLogResult(int start, int limit, String userName, String status,
                                                      String ipaddr, Date queryStartDate, Date queryEndDate) {
        // userName is always matched as a substring. status and ipaddr are ignored only when they
        // are '', because a null never equals ''. A null date drops that bound. Dates compare by
        // day only, with both the start day and the end day included.
        String hql = "FROM LogsLogin WHERE userName Like ?1 AND (status = ?2 OR '' = ?2) AND (ipaddr = ?3 OR '' = ?3) " +
                "AND (DATE(loginTime) >= ?4 OR ?4 is null) AND (DATE(loginTime) <= ?5 OR ?5 is null) " +
                "ORDER BY loginTime DESC";
        // The array order must follow ?1 to ?5.
        return super.getQueryResultByHQL(start, limit, hql, new Object[]{"%" + userName + "%", status, ipaddr, queryStartDate, queryEndDate});
    }

    @Override
    public List<LogsLogin> listLoginLog(String userName, String status,
                                        String ipaddr, Date queryStartDate, Date queryEndDate) {
        String hql = "FROM LogsLogin WHERE userName Like ?1 AND (status = ?2 OR '' = ?2) AND (ipaddr = ?3 OR '' = ?3) " +
                "AND (DATE(loginTime) >= ?4 OR ?4 is null) AND (DATE(loginTime) <= ?5 OR ?5 is null) "
                + "ORDER BY loginTime DESC";
        // These are the same conditions as the paged query, but every match is returned.
        return super.findByHQL(hql, new Object[]{"%" + userName + "%", status, ipaddr, queryStartDate, queryEndDate});
    }
}
