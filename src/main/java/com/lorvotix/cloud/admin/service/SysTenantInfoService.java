package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysTenantInfo;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * Tenant service over SysTenantInfo. Tenants are deleted by a Long id, while many other services
 * take tenantId as a String, so callers may need to convert. Insert and update return the entity.
 */
public interface SysTenantInfoService extends BaseService<SysTenantInfo> {

    /**
     * 分页查询租户信息
     *
     * @param pageNum    页码
     * @param pageSize   每页条数
     * @param tenantName 租户名称
     * @param tenantCode 租户代码
     * @param type       租户类型
     * @param status     租户状态
     * @return
     */
    QueryResult<SysTenantInfo> queryTenantInfoResult(int pageNum, int pageSize, String tenantName, String tenantCode, String type, String status);

    /**
     * 添加租户信息
     *
     * @param tenantInfo 租户实体
     * @return
     */
    SysTenantInfo insertTenantInfo(SysTenantInfo tenantInfo);

    /**
     * 编辑租户信息
     *
     * @param tenantInfo 租户实体
     * @return
     */
    SysTenantInfo updateTenantInfo(SysTenantInfo tenantInfo);

    /**
     * 删除租户信息
     *
     * @param tenantId 租户id
     */
    void deleteTenantInfo(Long tenantId);
}
