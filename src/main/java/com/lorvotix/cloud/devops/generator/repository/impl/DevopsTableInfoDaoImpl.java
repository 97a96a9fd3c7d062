/*
 * Implements the table DAO. Stored generator tables are searched and deleted with HQL, while
 * candidate tables for import are read from information_schema through native SQL. Both candidate
 * queries drop tables already stored in devops_table_info, so a table listed for import disappears
 * from them once imported.
 */
package com.lorvotix.cloud.devops.generator.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;
import com.lorvotix.cloud.devops.generator.repository.DevopsTableInfoDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("DevopsTableInfoDao")
public class DevopsTableInfoDaoImpl extends BaseDaoImpl<DevopsTableInfo> implements DevopsTableInfoDao {

    /**
     * 查询代码生成业务表集合
     *
     * @param start
     * @param limit
     * @param tableName     表名称
     * @param tableComment  表描述
     * @return 数据表集合
     */
    @Override
    public QueryResult<DevopsTableInfo> queryDevopsTableResult(int start, int limit, String tableName, String tableComment) {
        // Both filters are case-insensitive substring matches, for example tableName "user"
        // becomes "%user%" and matches a stored name "BS_USER_ROLE".
        String hql =
                "FROM DevopsTableInfo WHERE LOWER(tableName) LIKE LOWER(?1) AND LOWER(tableComment) LIKE LOWER(?2)";
        // Paging by start and limit is left to getQueryResultByHQL.
        return this.getQueryResultByHQL(start, limit, hql,
                new Object[] { ("%" + tableName + "%"), ("%" + tableComment + "%")} );
    }

    /**
     * 查询据库列表
     *
     * @param start
     * @param limit
     * @param tableName     表名称
     * @param tableComment  表描述
     * @return 数据表集合
     */
    @Override
    public QueryResult<Map<String, Object>> queryDbTableResult(int start, int limit, String tableName, String tableComment) {
        StringBuilder sql = new StringBuilder(200);
        // Lists only candidate tables: those in the current schema whose names start with bs_ (in
        // any case, as the import below) and are not already in devops_table_info, newest first.
        // Names and comments are lowercased.
        sql.append("SELECT LOWER(table_name) table_name, LOWER(table_comment) table_comment, ");
        // DATE_FORMAT returns create_time as text in year-month-day hour:minute:second form rather
        // than a date value.
        sql.append("DATE_FORMAT(create_time, '%Y-%m-%d %H:%i:%s') create_time FROM information_schema.tables WHERE ");
        sql.append("table_schema = (SELECT database()) AND LOWER(table_name) LIKE 'bs_%' ");
        // This compares the raw table_name with the names stored in devops_table_info.
        sql.append("AND table_name NOT IN (select table_name from devops_table_info) ");
        sql.append("AND LOWER(table_name) LIKE LOWER(:tableName) AND LOWER(table_comment) LIKE LOWER(:tableComment) ");
        sql.append("ORDER BY create_time DESC");
        // Named parameters get the same %...% wrapping as the HQL search, so both filters match
        // substrings.
        Map<String, Object> params = new HashMap<>(2);
        params.put("tableName", "%" + tableName + "%");
        params.put("tableComment", "%" + tableComment + "%");
        // Paging by start and limit is left to getQueryResultBySQLToMap.
        return this.getQueryResultBySQLToMap(start, limit, sql.toString(), params);
    }

    /**
     * 查询据库列表
     *
     * @param tableNameList  表名称组
     * @return 数据表集合
     */
    @Override
    public List<Map<String, Object>> listDbTableByNames(List<String> tableNameList) {
        // Uses the same candidate filters as queryDbTableResult without paging, and adds
        // update_time to each row.
        StringBuilder sql = new StringBuilder(200);
        sql.append("SELECT LOWER(table_name) table_name, LOWER(table_comment) table_comment, ");
        sql.append("DATE_FORMAT(create_time, '%Y-%m-%d %H:%i:%s') create_time, ");
        sql.append(" DATE_FORMAT(update_time, '%Y-%m-%d %H:%i:%s') update_time ");
        sql.append("FROM information_schema.tables WHERE table_schema = (SELECT database()) ");
        sql.append("AND LOWER(table_name) LIKE 'bs_%' AND table_name NOT IN (select table_name from devops_table_info) ");
        // The list is compared with the lowercased table_name, so a name given as "BS_USER" finds
        // no row while "bs_user" can.
        sql.append("AND LOWER(table_name) IN (:tableNameList) ORDER BY create_time DESC");
        Map<String, Object> params = new HashMap<>(1);
        params.put("tableNameList", tableNameList);
        return this.findBySQLToMap(sql.toString(), params);
    }

    /**
     * 查询表ID业务信息
     *
     * @param tableName 业务表名
     * @return 业务表信息
     */
    @Override
    public DevopsTableInfo findDevopsTableByName(String tableName) {
        // The query has no ORDER BY, so if several records share a name, which one is returned is
        // not fixed.
        List<DevopsTableInfo> list = this.findByHQL("FROM DevopsTableInfo WHERE tableName = ?1", new Object[] {tableName});
        // Returns null, not an exception, when no record has the name.
        return (!list.isEmpty() ? list.get(0) : null);
    }

    /**
     * 批量删除业务
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteDevopsTableByIds(List<Long> ids) {
        // Deletes every listed id in one bulk HQL statement inside a transaction that rolls back
        // on any exception.
        return this.execHQL("DELETE FROM DevopsTableInfo WHERE tableId IN (?1)", new Object[] {ids});
    }

}
