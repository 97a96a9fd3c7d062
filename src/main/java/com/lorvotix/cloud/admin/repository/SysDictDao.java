/*
 * Data dictionary storage contract that adds a paged search by name and code, and a single lookup
 * by code, to the base DAO.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 数据字典存储层
 */
public interface SysDictDao extends BaseDao<SysDict> {
	
	public QueryResult<SysDict> queryDictResult(int start, int limit, String dictName, String dictCode);
	
	public SysDict findByDictCode(String dictCode);
}
