package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * @DESCRIPTION 用户
 **/
public interface SysUsersDao extends BaseDao<SysUsers> {

	/**
	 * Paged user query, filtered by departments, role, login account, user name and guid.
	 */
	public QueryResult<SysUsers> queryUsersResult(int current, int size, List<Long> deptIds, Long roleId, String loginAccount, String userName, String guid);

	/**
	 * Fetches users for the given ids in one call.
	 */
	public List<SysUsers> listUserByIds(List<Long> userIds);

}
