/*
 * Declares dictionary operations beyond the generic base service: a paged query filtered by name
 * and code, plus insert, update and delete.
 */
package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

public interface SysDictService extends BaseService<SysDict> {
	QueryResult<SysDict> queryDictResult(int start, int limit, String name, String code);

	void insertDict(SysDict dict);

	void updateDict(SysDict dict);

	void deleteDict(Long dictId);
}
