package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 系统参数表 InterfaceName: SysParamsDao
 */
public interface SysParamsDao extends BaseDao<SysParams> {

    /**
     * 根据参数代码查询系统参数信息
     * @param pageIndex
     * @param pageSize
     * @param paramKey
     * @param guid
     * @return
     */
    QueryResult<SysParams> getParamQueryResult(int pageIndex, int pageSize, String paramKey, String guid);

    /**
     * 根据GUID列出表中所有参数信息
     * @param guid
     * @return
     */
    List<SysParams> listParamsByGuid(String guid);

    /**
     * 根据ParamKey，返回表中参数信息
     * @param paramKey
     * @return
     */
    SysParams getParamByKey(String paramKey);

    /**
     * 根据guid和paramkey，返回参数信息
     * @param guid
     * @param paramKey
     * @return
     */
    SysParams getParamByKey(String guid, String paramKey);
}
