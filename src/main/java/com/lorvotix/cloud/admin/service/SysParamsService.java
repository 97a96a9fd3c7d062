/*
 * Declares the system-parameter service contract over BaseService for SysParams, adding paged
 * querying, lookup of one parameter by key, and insert, update and delete.
 */
package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * 系统参数信息 Service接口
 */
public interface SysParamsService extends BaseService<SysParams> {

    QueryResult<SysParams> queryParamsResult(int start, int limit, String paramKey, String guid);

    /**
     * Yields a single SysParams for the key rather than a list.
     */
    SysParams getParamByKey(String paramKey);

    SysParams insertParams(SysParams params);

    SysParams updateParams(SysParams params);

    void deleteParams(Long paramId);
}
