package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysDicts;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * 系统字典信息 Service接口
 */
public interface SysDictsService extends BaseService<SysDicts> {

    /**
     * start and limit are primitive ints, so callers must always pass paging bounds.
     */
    QueryResult<SysDicts> queryDictsResult(int start, int limit, String dictCode, String dictName);

    SysDicts insertDicts(SysDicts dicts);

    SysDicts updateDicts(SysDicts dicts);

    void deleteDicts(Long dictId);
}
