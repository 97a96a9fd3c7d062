/*
 * Data access for user-department links, with lookups by user within a guid or by department, and
 * deletes whose scope ranges from a single link up to every link under a guid.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserDept;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * @DESCRIPTION 用户部门
 **/
public interface SysUserDeptDao extends BaseDao<SysUserDept> {

	/**
	 * 根据用户id查询其关联部门列表
	 * @param userId
	 * @param guid
	 * @return
	 */
	public List<SysUserDept> listUserDeptByUserId(Long userId, String guid);

	/**
	 * 根据部门id查询其关联用户列表
	 * @param deptId
	 * @return
	 */
	public List<SysUserDept> listUserDeptByDeptId(Long deptId);

	/**
	 * The two overloads fetch one link, naming the department either by id or by code within a
	 * guid.
	 */
	public SysUserDept getUserDept(Long userId, Long deptId);

	public SysUserDept getUserDept(Long userId, String deptCode, String guid);

	public int deleteUserDeptByGuid(String guid);

	public int deleteUserDeptByDeptId(Long deptId);

	public int deleteUserDeptByUserId(Long userId);

	public int deleteUserDeptByUserDeptId(Long userId, Long deptId);

	public int deleteUserDeptByUserGuid(Long userId, String guid);

	public int deleteUserDeptByUserDeptCodeGuid(Long userId, String deptCode, String guid);
}
