package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserPost;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION 用户岗位
 **/
public interface SysUserPostDao extends BaseDao<SysUserPost> {

	/**
	 * Rows come back as maps, not entities.
	 */
	List<Map<String, Object>> listUserPost(Long userId, String guid);

	/**
	 * Takes a list of user ids.
	 */
	List<Map<String, Object>> listUserPostByUserIds(List<Long> userIds, String guid);

	/**
	 * 根据用户id、岗位id查询用户岗位
	 * @param postId
	 * @param userId
	 * @param guid
	 * @return
	 */
	List<SysUserPost> listUserPost(Long postId, Long userId, String guid);

	/**
	 * Removes the user's post links within the guid.
	 */
	void deleteUserPost(Long userId, String guid);

	void deleteUserPostByUserId(Long userId);

}
