/*
 * Declares the service contract for generator columns, on top of BaseService: listing a table's
 * columns and bulk deletion from one id string.
 */
package com.lorvotix.cloud.devops.generator.service;

import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

public interface DevopsTableColumnService extends BaseService<DevopsTableColumn> {

    /**
     * 查询业务字段列表
     */
    List<DevopsTableColumn> listDevopsTableColumnByTableId(Long tableId);

    /**
     * 批量删除业字段务对象
     */
    int deleteDevopsTableColumnByIds(String ids);

}
