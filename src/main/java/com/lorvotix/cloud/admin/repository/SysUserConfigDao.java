package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * @DESCRIPTION 用户配置
 **/
public interface SysUserConfigDao extends BaseDao<SysUserConfig> {
	/**
	 * A single config entry of a user for the given guid.
	 */
	SysUserConfig getConfigByUserId(Long userId, String guid);

	/**
	 * Removes every config entry of the user.
	 */
	int deleteUserConfigByUserId(Long userId);
}
