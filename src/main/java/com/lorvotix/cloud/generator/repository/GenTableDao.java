package com.lorvotix.cloud.generator.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.generator.entity.GenTable;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Serves both already-imported tables (GenTable entities) and tables present in the live schema
 * but not yet imported, returned as maps keyed by column name.
 */
public interface GenTableDao extends BaseDao<GenTable> {

    /**
     * 分页查询已导入表的集合
     *
     * @param startRowIndex 起始记录数
     * @param rowsPerPage   每页记录数
     * @param tableName     查询条件
     * @return 已导入表记录
     */
    QueryResult<GenTable> queryGenTableResult(int startRowIndex,
                                              int rowsPerPage, String tableName, String tableComment);

    /**
     * 分页查询数据库表的记录
     *
     * @param startRowIndex 起始记录数
     * @param rowsPerPage   每页记录数
     * @param tableName     查询条件
     * @return mapList形式的数据库表结果集
     */
    QueryResult<Map<String, Object>> queryDbTableResult(int startRowIndex,
                                                        int rowsPerPage, String tableName, String tableComment);

    /**
     * 根据表名称获取数据库中表的集合
     *
     * @param tableName 表名
     * @return 数据库表集合
     */
    List<Map<String, Object>> listDbTableByNames(List<String> tableName);

    /**
     * 查询表的记录
     *
     * @param tableName 表名称
     * @return 对应表名称的数据库表记录
     */
    GenTable findGenTableByName(String tableName);

    /**
     * 批量删除表名称
     *
     * @param tableIds 需要删除的数据ID
     * @return 操作行数
     */
    int deleteGenTableByIds(List<Long> tableIds);
}
