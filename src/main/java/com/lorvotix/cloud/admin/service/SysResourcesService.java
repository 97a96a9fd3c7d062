package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * API resource service over SysResources. queryResourcesResult and listResources filter by the
 * same guid; the first is paged and the second returns an unpaged list. Insert and update
 * return nothing.
 */
public interface SysResourcesService extends BaseService<SysResources> {

    /**
     * 分页查询接口资源
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param guid     平台标识
     * @return
     */
    QueryResult<SysResources> queryResourcesResult(int pageNum, int pageSize, String guid);

    /**
     * 获取接口资源列表
     *
     * @param guid 平台标识
     * @return
     */
    List<SysResources> listResources(String guid);

    /**
     * 添加接口资源
     *
     * @param resources 接口资源实体
     */
    void insertResources(SysResources resources);

    /**
     * 编辑接口资源
     *
     * @param resources 接口资源实体
     */
    void updateResources(SysResources resources);

    /**
     * 删除接口资源
     *
     * @param resId 接口资源id
     */
    void deleteResources(Long resId);

}
