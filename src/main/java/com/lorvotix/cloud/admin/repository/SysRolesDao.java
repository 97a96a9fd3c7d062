package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION 角色
 **/
public interface SysRolesDao extends BaseDao<SysRoles> {

	/**
	 * Paged role query that returns rows as maps rather than entities.
	 */
	public QueryResult<Map<String, Object>> queryRolesResult(
			int current, int size, String roleType, String roleName, String roleCode, String guid);

	/**
	 * Overload that also narrows the query by a department and its upper department ids.
	 */
	public QueryResult<Map<String, Object>> queryRolesResult(
			int current, int size, String roleType, String roleName, String roleCode,
			Long deptId, List<Long> upperDepIds, String guid);

	/**
	 * 角色列表
	 *
	 * @param roleType
	 * @param guid
	 * @return
	 */
	public List<SysRoles> listRolesByType(String roleType, String guid);

	/**
	 * 角色列表
	 *
	 * @param roleType
	 * @param deptId
	 * @return
	 */
	public List<SysRoles> listRolesByType(String roleType, Long deptId);

	/**
	 * 根据用户id查询其关联角色列表
	 * @param userId
	 * @param guid
	 * @return
	 */
	public List<SysRoles> listRolesByUserId(Long userId, String guid);

	/**
	 * 根据用户id查询其关联角色列表
	 * @param userId
	 * @param deptId
	 * @return
	 */
	public List<SysRoles> listRolesByUserId(Long userId, Long deptId);

	/**
	 * Roles linked to the given resource id.
	 */
	public List<SysRoles> listRolesByResId(Long resId);

	/**
	 * 根据部门id查询其关联角色列表
	 * @param deptId
	 * @return
	 */
	public List<SysRoles> listRolesByDeptId(Long deptId);

	/**
	 * A single role, matched by code within the given guid.
	 */
	public SysRoles getRolesByRoleCode(String roleCode, String guid);

	/**
	 * Deletes roles by guid and returns an int count.
	 */
	public int deleteByGuid(String guid);
}
