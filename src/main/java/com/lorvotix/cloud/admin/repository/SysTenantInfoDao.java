package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysTenantInfo;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * @DESCRIPTION 租户信息
 **/
public interface SysTenantInfoDao extends BaseDao<SysTenantInfo> {
	/**
	 * 分页查询租户信息
	 * @param current
	 * @param size
	 * @param name
	 * @param serialNumber
	 * @param type
	 * @param status
	 * @return
	 */
	public QueryResult<SysTenantInfo> queryTenantInfoResult(int current, int size, String name, String serialNumber, String type, String status);
}
