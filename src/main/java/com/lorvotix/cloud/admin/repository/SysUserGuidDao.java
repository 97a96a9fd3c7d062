/*
 * Data access for user-guid links: fetch or delete one link by user and guid, or delete all links
 * of a user or of a guid.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserGuid;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * @DESCRIPTION 用户GuId
 **/
public interface SysUserGuidDao extends BaseDao<SysUserGuid> {

	SysUserGuid getUserGuid(Long userId, String guid);

	int deleteUserGuid(Long userId, String guid);

	int deleteUserGuidByUserId(Long userId);

	int deleteUserGuidByGuid(String guid);
}
