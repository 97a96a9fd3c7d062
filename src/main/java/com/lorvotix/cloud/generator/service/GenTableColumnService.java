package com.lorvotix.cloud.generator.service;

import com.lorvotix.cloud.generator.entity.GenTableColumn;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * Column ids come in as one string and are converted to numbers before deletion.
 */
public interface GenTableColumnService extends BaseService<GenTableColumn> {
    /**
     * 根据表ID查询列信息
     *
     * @param tableId 业务ID
     * @return 表列信息
     */
    List<GenTableColumn> listGenTableColumnByTableId(Long tableId);

    /**
     * 批量删除表字段
     *
     * @param colIds 需要删除的数据ID
     * @return 操作行数
     */
    int deleteGenTableColumnByIds(String colIds);
}
