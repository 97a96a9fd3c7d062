/*
 * Reads and removes login token records from sys_user_token. The paged listing joins the owning
 * user's name, and both listings return device fields with create_time formatted as text, newest
 * first. Lookups by access or refresh token return one SysUserToken or null. The delete by access
 * token runs under @Transactional with rollback on any Exception.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.admin.repository.SysUserTokenDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 【数据层】人员终端实现层
 */
@Repository("SysUserTokenDao")
public class SysUserTokenDaoImpl extends BaseDaoImpl<SysUserToken> implements SysUserTokenDao {

    @Override
    public QueryResult<Map<String, Object>> queryUserTokenResult(int start, int limit, String deviceType) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // CONCAT with an empty string makes the id columns strings in the result maps.
        sql.append("CONCAT(t.id, '') id, ");
        sql.append("CONCAT(t.user_id, '') user_id, ");
        sql.append("u.user_name, ");
        sql.append("t.device_type, ");
        sql.append("t.device_name, ");
        sql.append("t.device_system, ");
        // This DATE_FORMAT pattern renders create_time as year-month-day and 24-hour
        // hour:minute:second text.
        sql.append("DATE_FORMAT(t.create_time, '%Y-%m-%d %H:%i:%s') create_time ");
        sql.append("FROM sys_user_token t ");
        // A LEFT JOIN keeps tokens whose user row is gone; user_name is then null.
        sql.append("LEFT JOIN sys_users u ON t.user_id = u.user_id ");
        // An empty deviceType makes the second branch true and lists every device type. A null
        // deviceType makes both comparisons unknown, so no row is returned.
        sql.append("WHERE (t.device_type = :deviceType OR '' = :deviceType) ");
        sql.append("ORDER BY t.create_time DESC");
        Map<String, Object> params = new HashMap<>(1);
        params.put("deviceType", deviceType);
        // start and limit are passed through for paging over the ordered rows.
        return getQueryResultBySQLToMap(start, limit, sql.toString(), params);
    }

    @Override
    public List<Map<String, Object>> listUserToken(Long userId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("CONCAT(t.id, '') id, ");
        sql.append("t.device_type, ");
        sql.append("t.device_name, ");
        sql.append("t.device_system, ");
        sql.append("DATE_FORMAT(t.create_time, '%Y-%m-%d %H:%i:%s') create_time ");
        sql.append("FROM sys_user_token t ");
        // No join is made here, so only token and device fields are returned for the one user.
        sql.append("WHERE t.user_id = :userId ");
        sql.append("ORDER BY t.create_time DESC");
        Map<String, Object> params = new HashMap<>(1);
        params.put("userId", userId);
        return findBySQLToMap(sql.toString(), params);
    }

    @Override
    public SysUserToken findByAccessToken(String accessToken) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUserToken ");
        hql.append("WHERE accessToken = ?1");
        List<SysUserToken> list = findByHQL(hql.toString(), new Object[]{accessToken});
        // The query has no ORDER BY, so with several matches the row returned is not fixed; none
        // yields null.
        return !list.isEmpty() ? list.get(0) : null;
    }

    @Override
    public SysUserToken findByRefreshToken(String refreshToken) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysUserToken ");
        hql.append("WHERE refreshToken = ?1");
        List<SysUserToken> list = findByHQL(hql.toString(), new Object[]{refreshToken});
        // Same first-or-null rule as findByAccessToken, keyed on the refresh token.
        return !list.isEmpty() ? list.get(0) : null;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteByAccessToken(String accessToken) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysUserToken ");
        hql.append("WHERE accessToken = ?1");
        // Removes every row holding this access token.
        execHQL(hql.toString(), new Object[]{accessToken});
    }

}
