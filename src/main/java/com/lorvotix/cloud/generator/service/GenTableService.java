package com.lorvotix.cloud.generator.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.generator.entity.GenTable;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * Covers the code generator's life cycle: listing and importing schema tables, editing and
 * deleting imported ones, syncing them with the database, and producing code as a preview, as
 * files, or as zip bytes. operName carries a user id, not a display name. downloadCode takes
 * either one table name or an array for batch output.
 */
public interface GenTableService extends BaseService<GenTable> {

    /**
     * 分页查询已导入表的集合
     *
     * @param startRowIndex 起始记录数
     * @param rowsPerPage   每页记录数
     * @param tableName     查询条件
     * @return 已导入表记录
     */
    QueryResult<GenTable> queryGenTableResult(int startRowIndex, int rowsPerPage, String tableName, String tableComment);

    /**
     * 分页查询数据库表的记录
     *
     * @param startRowIndex 起始记录数
     * @param rowsPerPage   每页记录数
     * @param tableName     查询条件
     * @return mapList形式的数据库表结果集
     */
    QueryResult<Map<String, Object>> queryDbTableResult(int startRowIndex, int rowsPerPage, String tableName, String tableComment);

    /**
     * 根据表名称获取数据库中表的集合
     *
     * @param tableNames 表名集合
     * @return 数据库表集合
     */
    List<Map<String, Object>> listDbTableByNames(String[] tableNames);

    /**
     * 查询表ID的数据库表记录
     *
     * @param id 表实体业务ID
     * @return 对应表ID的数据库表记录
     */
    GenTable getGenTableById(Long id);

    /**
     * 导入表结构
     *
     * @param tableList 导入表列表
     * @param operName  操作用户
     */
    void importGenTable(List<Map<String, Object>> tableList, Long operName);

    /**
     * 修改业务
     */
    void updateGenTable(GenTable genTable, Long operName);

    /**
     * 批量删除表名称
     *
     * @param tableIds 需要删除的数据ID
     */
    void deleteGenTableByIds(Long[] tableIds);

    /**
     * 预览代码
     *
     * @param tableId 表ID
     */
    Map<String, String> previewCode(Long tableId);

    /**
     * 同步数据库
     *
     * @param tableName 表名称
     */
    void synchDb(String tableName);

    /**
     * 生成代码
     *
     * @param tableName 表名称
     */
    void generatorCode(String tableName);

    /**
     * 生成zip文件
     *
     * @param tableName 表名称
     * @return 数据
     */
    byte[] downloadCode(String tableName);

    /**
     * 批量生成代码
     *
     * @param tableNames 表数组
     * @return 数据
     */
    byte[] downloadCode(String[] tableNames);
}
