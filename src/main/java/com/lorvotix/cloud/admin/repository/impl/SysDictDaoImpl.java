/*
 * Implements the dictionary queries as HQL run through the inherited base helpers, with both
 * results sorted by orderNo ascending.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.admin.repository.SysDictDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 数据字典存储层
 */
@Repository("SysDictDao")
public class SysDictDaoImpl extends BaseDaoImpl<SysDict> implements SysDictDao {
	
	@Override
	public QueryResult<SysDict> queryDictResult(int start, int limit, String dictName, String dictCode) {
		String hql = "FROM SysDict WHERE dictName LIKE ?1 AND dictCode LIKE ?2 ORDER BY orderNo ASC";
		// Each filter is wrapped in % so it matches anywhere in the field; a null filter becomes
		// the literal text null.
		return this.getQueryResultByHQL(start, limit, hql, new Object[] {"%" + dictName + "%", "%" + dictCode + "%"});
	}

	@Override
	public SysDict findByDictCode(String dictCode) {
		String hql = "FROM SysDict WHERE dictCode = ?1 ORDER BY orderNo ASC";
		List<SysDict> list = findByHQL(hql, new Object[] {dictCode});
		// If several rows share the code, the one with the lowest orderNo is returned; no match
		// yields null.
		if(list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

}
