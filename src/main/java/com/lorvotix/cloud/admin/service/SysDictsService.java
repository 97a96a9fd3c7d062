/*
 * Declares the dictionary service contract over BaseService for SysDict: a paged query filtered by
 * name and code, plus insert, update and delete by id.
 */
package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * 系统字典信息 Service接口
 */
public interface SysDictsService extends BaseService<SysDict> {

    QueryResult<SysDict> queryDictsResult(int start, int limit, String dictName, String dictCode);

    SysDict insertDicts(SysDict dicts);

    SysDict updateDicts(SysDict dicts);

    void deleteDicts(Long dictId);
}
