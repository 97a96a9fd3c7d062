/*
 * Queries the tables already imported into the generator (GenTable records) and the tables in the
 * current database schema that can still be imported, and deletes imported records by id. Imported
 * records are read with HQL. Candidate tables are read with SQL against information_schema.tables
 * for the connection's current schema. Both candidate queries exclude any name already present in
 * gen_table, so a table drops out of the candidate lists once it has been imported.
 */
package com.lorvotix.cloud.generator.repository.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.generator.entity.GenTable;
import com.lorvotix.cloud.generator.repository.GenTableDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("GenTableDao")
public class GenTableDaoImpl extends BaseDaoImpl<GenTable> implements GenTableDao {

    /**
     * 分页查询已导入表的集合
     *
     * @param startRowIndex 起始记录数
     * @param rowsPerPage   每页记录数
     * @param tableName     查询条件
     * @return 已导入表记录
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public QueryResult<GenTable> queryGenTableResult(int startRowIndex, int rowsPerPage, String tableName,
                                                     String tableComment) {
        String hql = "FROM GenTable WHERE LOWER(tableName) LIKE LOWER(?1) " +
                "AND LOWER(tableComment) LIKE LOWER(?2)";
        // Both filters are wrapped as %value% and compared in lower case on both sides. For
        // example, tableName "Order" matches "bs_order_item".
        return this.getQueryResultByHQL(startRowIndex, rowsPerPage, hql, "%" + tableName + "%", "%" + tableComment + "%");
    }

    /**
     * 分页查询数据库表的记录
     *
     * @param startRowIndex 起始记录数
     * @param rowsPerPage   每页记录数
     * @param tableName     查询条件
     * @return mapList形式的数据库表结果集
     */
    @Override
    public QueryResult<Map<String, Object>> queryDbTableResult(int startRowIndex, int rowsPerPage, String tableName,
                                                               String tableComment) {
        // The query offers only names matching the 'BS_%' pattern that are not yet in gen_table,
        // newest first. create_time is returned as a yyyy-MM-dd HH:mm:ss string rather than a
        // timestamp.
        String sql = "SELECT table_name, table_comment,  DATE_FORMAT(create_time, '%Y-%m-%d %H:%i:%s') create_time FROM information_schema.tables WHERE table_schema = (SELECT database()) " +
                "AND table_name LIKE 'BS_%' AND table_name NOT IN (select table_name from gen_table) " +
                "AND LOWER(table_name) LIKE LOWER(:tableName) AND LOWER(table_comment) LIKE LOWER(:tableComment) ORDER BY create_time DESC";

        Map<String, Object> params = new HashedMap();
        // The filters use the same %value% wrapping as queryGenTableResult, so partial names
        // match.
        params.put("tableName", "%" + tableName + "%");
        params.put("tableComment", "%" + tableComment + "%");
        return this.getQueryResultBySQLToMap(startRowIndex, rowsPerPage, sql, params);
    }

    /**
     * 根据表名称获取数据库中表的集合
     *
     * @param tableNameList 表名集合
     * @return 数据库表集合
     */
    @Override
    public List<Map<String, Object>> listDbTableByNames(List<String> tableNameList) {
        // This query is filtered differently from the paged list: it excludes the qrtz_, logs_,
        // oauth_, gen_ and sys_ prefixes and any table already imported. A requested name that
        // falls under these rules is left out of the result rather than reported. Here create_time
        // and update_time come back unformatted.
        String sql = "SELECT table_name, table_comment, create_time, update_time FROM information_schema.tables WHERE " +
                "table_schema = (SELECT database()) AND table_name NOT LIKE 'qrtz_%' AND table_name NOT LIKE 'logs_%' " +
                "AND table_name NOT LIKE 'oauth_%' AND table_name NOT LIKE 'gen_%' AND table_name NOT LIKE 'sys_%' AND table_name NOT IN (select table_name from gen_table) " +
                "AND table_name IN (:tableNameList) ORDER BY create_time DESC";

        Map<String, Object> params = new HashedMap();
        // The whole list binds to :tableNameList and is expanded into the IN clause.
        params.put("tableNameList", tableNameList);
        return this.findBySQLToMap(sql, params);
    }

    /**
     * 查询表的记录
     *
     * @param tableName 表名称
     * @return 对应表名称的数据库表记录
     */
    @Override
    public GenTable findGenTableByName(String tableName) {
        List<GenTable> list = this.findByHQL("FROM GenTable WHERE tableName = ?1", tableName);
        // The first match is returned, or null when no record has exactly that name.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 批量删除表名称
     *
     * @param tableIds 需要删除的数据ID
     * @return 操作行数
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteGenTableByIds(List<Long> tableIds) {
        // The list binds as a whole to ?1 in the IN clause. A bulk HQL delete touches GenTable
        // rows only, so GenTableColumn rows are removed through their own DAO method.
        return this.execHQL("DELETE FROM GenTable WHERE tableId IN (?1)", tableIds);
    }
}
