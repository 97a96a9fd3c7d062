package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysPosts;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * @DESCRIPTION 岗位
 **/
public interface SysPostsDao extends BaseDao<SysPosts> {

	/**
	 * 分页查询岗位列表
	 *
	 * @param current
	 * @param size
	 * @param postName
	 * @param postCode
	 * @param guid
	 * @return
	 */
	public QueryResult<SysPosts> queryPostsResult(int current, int size, String postName, String postCode, String guid);

	/**
	 * 岗位列表
	 *
	 * @param postName
	 * @param postCode
	 * @param guid
	 * @return
	 */
	public List<SysPosts> listPosts(String postName, String postCode, String guid);

	/**
	 * 根据用户id查询其关联岗位列表
	 * @param userId
	 * @param guid
	 * @return
	 */
	public List<SysPosts> listPostsByUserId(Long userId, String guid);

}
