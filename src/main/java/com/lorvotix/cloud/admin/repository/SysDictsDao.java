package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 字典类型表 InterfaceName: SysDictsDao
 */
public interface SysDictsDao extends BaseDao<SysDict> {

    /**
     * 根据条件分页查询字典信息
     * 
     * @param pageIndex
     * @param pageSize
     * @param dictName
     * @param dictCode
     * @return
     */
    QueryResult<SysDict> queryDictsResult(int pageIndex, int pageSize, String dictName, String dictCode);

    /**
     * 根据字典代码查询字典信息
     * @param dictCode
     * @return
     */
    SysDict findByDictCode(String dictCode);

}
