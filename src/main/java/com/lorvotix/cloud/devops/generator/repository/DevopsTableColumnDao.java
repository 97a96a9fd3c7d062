/*
 * Declares the data access contract for generator column records: reading live column metadata for
 * a named table, listing stored columns of one table by id, and bulk deletion by ids.
 */
package com.lorvotix.cloud.devops.generator.repository;

import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Inherits the generic operations of BaseDao for DevopsTableColumn on top of the three
 * column-specific queries.
 */
public interface DevopsTableColumnDao extends BaseDao<DevopsTableColumn> {

    /**
     * 根据表名称查询列信息
     *
     * @param tableName 表名称
     * @return 表列信息
     */
    List<Map<String, Object>> listDbTableColumnsByName(String tableName);

    /**
     * 查询业务字段列表
     */
    List<DevopsTableColumn> listDevopsTableColumnByTableId(Long tableId);

    /**
     * 批量删除业务字段
     */
    int deleteDevopsTableColumnByIds(List<Long> ids);

}
