/*
 * Data access for user tokens: paged listing by device type, per-user listing as maps, and lookup
 * or delete by token value.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION 用户令牌
 **/
public interface SysUserTokenDao extends BaseDao<SysUserToken> {
	/**
	 * 分页查询Token列表
	 * @param current
	 * @param size
	 * @param deviceType
	 * @return
	 */
	public QueryResult<Map<String, Object>> queryUserTokenResult(int current, int size, String deviceType);

	/**
	 * 用户Token列表
	 * @param userId
	 * @return
	 */
	public List<Map<String, Object>> listUserToken(Long userId);

	/**
	 * Lookups go by either token string, so a caller holding only a refresh token can still find
	 * its record.
	 */
	SysUserToken findByAccessToken(String accessToken);

	SysUserToken findByRefreshToken(String refreshToken);

	void deleteByAccessToken(String accessToken);
}
