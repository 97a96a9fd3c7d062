package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysPosts;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * Post service over SysPosts. queryPostsResult and listPosts share the same three filters; the
 * first is paged and the second is not. The parameter order of listUserPost is userId, then
 * tenantId. updateUserPost receives post ids as a String array, not Longs, so they arrive as text.
 */
public interface SysPostsService extends BaseService<SysPosts> {

    /**
     * 分页查询岗位
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param postName 岗位名称
     * @param postCode 岗位代码
     * @param guid     平台标识
     * @return
     */
    QueryResult<SysPosts> queryPostsResult(int pageNum, int pageSize, String postName, String postCode, String guid);

    /**
     * 查询岗位
     *
     * @param postName 岗位名称
     * @param postCode 岗位代码
     * @param guid     平台标识
     * @return
     */
    List<SysPosts> listPosts(String postName, String postCode, String guid);

    /**
     * 查询用户岗位
     *
     * @param userId   用户id
     * @param tenantId 租户id
     * @return
     */
    List<SysPosts> listPostsByUserId(Long userId, String tenantId);

    /**
     * 添加岗位
     *
     * @param sysPosts 岗位实体
     */
    void insertPosts(SysPosts sysPosts);

    /**
     * 编辑岗位
     *
     * @param sysPosts 岗位实体
     */
    void updatePosts(SysPosts sysPosts);

    /**
     * 删除岗位
     *
     * @param postId 岗位id
     */
    void deletePosts(Long postId);

    /**
     * 查询用户岗位列表
     *
     * @param tenantId 租户id
     * @param userId   用户id
     * @return
     */
    List<Map<String, Object>> listUserPost(Long userId, String tenantId);

    /**
     * 更新用户岗位
     *
     * @param userId   用户id
     * @param tenantId 租户id
     * @param postIds  岗位id集合
     */
    void updateUserPost(Long userId, String tenantId, String[] postIds);
}
