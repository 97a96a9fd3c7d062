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
	List<Map<String, Object>> listUserPost(Long userId, String status);

	/**
	 * Takes a list of user ids, despite the parameter's name.
	 */
	List<Map<String, Object>> listUserPostByUserIds(List<Long> userId, String status);

	/**
	 * 根据用户id、岗位id查询用户岗位
	 * @param userId
	 * @param postId
	 * @param status
	 * @return
	 */
	List<SysUserPost> listUserPost(Long userId, Long postId, String status);

	/**
	 * Matches the post by code, not by id.
	 */
	void deleteUserPost(Long userId, String postCode);

	void deleteUserPostByUserId(Long userId);

}
