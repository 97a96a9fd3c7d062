package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * Per-user configuration service. A config is looked up by user id together with a String tenant
 * id.
 */
public interface SysUserConfigService extends BaseService<SysUserConfig> {

    /**
     * 查询用户配置
     *
     * @param userId   用户id
     * @param tenantId 租户id
     * @return
     */
    SysUserConfig getConfigByUserId(Long userId, String tenantId);

    /**
     * 更新用户配置
     *
     * @param sysUserConfig
     */
    void updateUserConfig(SysUserConfig sysUserConfig);
}
