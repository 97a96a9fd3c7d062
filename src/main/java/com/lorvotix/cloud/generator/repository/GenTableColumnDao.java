package com.lorvotix.cloud.generator.repository;

import com.lorvotix.cloud.generator.entity.GenTableColumn;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Two sources of column data: raw rows read live from the database schema, and the column entities
 * already stored for an imported table.
 */
public interface GenTableColumnDao extends BaseDao<GenTableColumn> {
    /**
     * 根据表名称查询数据库表列信息
     *
     * @param tableName 表名称
     * @return 数据库表列集合
     */
    List<Map<String, Object>> listDbTableColumnsByName(String tableName);

    /**
     * 根据表ID查询列信息
     *
     * @param tableId 业务ID
     * @return 表列信息
     */
    List<GenTableColumn> listGenTableColumnByTableId(Long tableId);

    /**
     * 批量删除表列字段
     *
     * @param columnIds 需要删除的数据ID
     * @return 操作行数
     */
    int deleteGenTableColumnByIds(List<Long> columnIds);
}
