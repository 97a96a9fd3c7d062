package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysTenantUser;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * Service for user-to-tenant bindings over SysTenantUser. Per their javadoc, boundTenantUser
 * approves a binding, refuseTenantUser rejects it, unboundTenantUser unbinds it and
 * settingManagerTenantUser makes the bound user a manager. All four act on the binding id, not the
 * user id.
 */
public interface SysTenantUserService extends BaseService<SysTenantUser> {

    /**
     * 分页查询绑定用户信息
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param tenantId 租户id
     * @param userName 用户名称
     * @param status   审批状态
     * @return
     */
    QueryResult<SysTenantUser> queryTenantUserResult(int pageNum, int pageSize, Long tenantId, String userName, String status);

    /**
     * 添加绑定用户信息
     *
     * @param tenantUser 绑定用户实体
     * @return
     */
    SysTenantUser insertTenantUser(SysTenantUser tenantUser);

    /**
     * 编辑绑定用户信息
     *
     * @param tenantUser 绑定用户实体
     * @return
     */
    SysTenantUser updateTenantUser(SysTenantUser tenantUser);

    /**
     * 审核通过
     *
     * @param tenantUserId 绑定用户id
     */
    void boundTenantUser(Long tenantUserId);

    /**
     * 审核拒绝
     *
     * @param tenantUserId 绑定用户id
     */
    void refuseTenantUser(Long tenantUserId);

    /**
     * 解除绑用户信息
     *
     * @param tenantUserId 绑定用户id
     */
    void unboundTenantUser(Long tenantUserId);

    /**
     * 设为管理员
     *
     * @param tenantUserId 绑定用户id
     */
    void settingManagerTenantUser(Long tenantUserId);
}
