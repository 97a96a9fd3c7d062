package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysDicts;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 字典类型表 InterfaceName: SysDictsDao
 */
public interface SysDictsDao extends BaseDao<SysDicts> {

    /**
     * 根据条件分页查询字典信息
     * 
     * @param pageIndex
     * @param pageSize
     * @param dictCode
     * @param dictName
     * @return
     */
    QueryResult<SysDicts> queryDictsResult(int pageIndex, int pageSize, String dictCode, String dictName);

    /**
     * 根据字典代码查询字典信息
     * @param dictCode
     * @return
     */
    SysDicts findByDictCode(String dictCode);

}
