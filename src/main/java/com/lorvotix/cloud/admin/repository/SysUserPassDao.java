/*
 * Data access for a user's password records, which can be several per user: list them all, fetch
 * the most recent, or delete them all.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * @DESCRIPTION 用户密码
 **/
public interface SysUserPassDao extends BaseDao<SysUserPass> {

	List<SysUserPass> listUserPassByUserId(Long userId);

	SysUserPass getRecentlyUserPassByUserId(Long userId);

	int deleteUserPassByUserId(Long userId);
}
