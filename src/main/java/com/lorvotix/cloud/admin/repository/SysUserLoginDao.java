package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION 用户登录
 **/
public interface SysUserLoginDao extends BaseDao<SysUserLogin> {

	/**
	 * Batch lookup for many users. Rows come back as maps, not entities.
	 */
	List<Map<String, Object>> listUserLoginByUserIds(List<Long> userIds);

	/**
	 * 根据用户id查询账号列表
	 * @param userId
	 * @return
	 */
	List<SysUserLogin> listUserLoginByUserId(Long userId);

	/**
	 * 根据账号类型获取用户
	 * @param accountType
	 * @return
	 */
	List<SysUserLogin> listUserLoginByAccountType(String accountType);

	/**
	 * Looks up by account only, with no type filter.
	 */
	SysUserLogin getUserLoginByAccount(String account);

	/**
	 * 根据用户id、账号类型查询账号信息
	 * @param userId
	 * @param accountType
	 * @return
	 */
	SysUserLogin getUserLoginByAccountType(Long userId, String accountType);

	/**
	 * 根据用户名称、账号类型查询账号信息
	 * @param account
	 * @param accountType
	 * @return
	 */
	SysUserLogin getUserLoginByAccountType(String account, String accountType);

	/**
	 * 根据用户id删除用户账号信息
	 * @param userId
	 * @return
	 */
	int deleteUserLoginByUserId(Long userId);

	/**
	 * 根据帐号类型删除用户账号信息
	 * @param userId
	 * @param accountType
	 * @return
	 */
	int deleteUserLoginByUserType(Long userId, String accountType);

}
