/*
 * Data access for user-role links: listing by role, by user within a guid, or for many users at
 * once, single-link lookups, and deletes scoped by guid, user, role, department or role code.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserRole;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION 用户角色
 **/
public interface SysUserRoleDao extends BaseDao<SysUserRole> {

	List<Map<String, Object>> listUserRolesByUserIds(List<Long> userIds, String guid);

	List<SysUserRole> listUserRoles(Long roleId);

	List<SysUserRole> listUserRoles(Long userId, String guid);

	SysUserRole getUserRole(Long userId, Long roleId);

	/**
	 * Same lookup, with the role named by code within a guid instead of by id.
	 */
	SysUserRole getUserRole(Long userId, String roleCode, String guid);

	public int deleteUserRoleByGuid(String guid);

	public int deleteUserRoleByUserId(Long userId);

	public int deleteUserRoleByUserGuid(Long userId, String guid);

	public int deleteUserRoleByUserRoleId(Long userId, Long roleId);

	public int deleteUserRoleByUserDeptId(Long userId, Long deptId);

	public int deleteUserRoleByUserRoleCode(Long userId, String roleCode);

	public int deleteUserRoleByUserRoleCodeGuid(Long userId, String roleCode, String guid);
}
