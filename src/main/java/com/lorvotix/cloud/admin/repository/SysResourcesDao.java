/*
 * Data access for resource records, adding a guid-scoped paged query, a full listing and a bulk
 * delete to the generic BaseDao operations.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * @DESCRIPTION 资源
 **/
public interface SysResourcesDao extends BaseDao<SysResources> {

	/**
	 * Paged query of resources, filtered by guid.
	 */
	public QueryResult<SysResources> queryResourcesResult(int current, int size, String guid);

	public List<SysResources> listResources(String guid);

	/**
	 * Returns void, so callers get no count of the removed rows.
	 */
	public void deleteByGuid(String guid);

}
