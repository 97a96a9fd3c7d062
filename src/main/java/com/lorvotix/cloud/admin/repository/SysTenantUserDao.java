package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysTenantUser;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * @DESCRIPTION 租户用户
 **/
public interface SysTenantUserDao extends BaseDao<SysTenantUser> {

	/**
	 * 分页查询租户用户
	 * @param current
	 * @param size
	 * @param tenantId
	 * @param userName
	 * @param status
	 * @return
	 */
	public QueryResult<SysTenantUser> queryTenantUserResult(int current, int size, Long tenantId, String userName, String status);

	/**
	 * 根据用户id查询其关联租户
	 * @param userId
	 * @return
	 */
	SysTenantUser findTenantUserByUserId(Long userId);

	/**
	 * 根据租户id统计其名下用户数
	 * @param tenantId
	 * @return
	 */
	long countTenantUser(Long tenantId);

}
