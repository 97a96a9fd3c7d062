/*
 * Wraps the user-config DAO for the service layer: it reads a user's config by user id and guid,
 * and updates a config only after checking that it carries a user id.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.admin.repository.SysUserConfigDao;
import com.lorvotix.cloud.admin.service.SysUserConfigService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("SysUserConfigService")
public class SysUserConfigServiceImpl extends BaseServiceImpl<SysUserConfig> implements SysUserConfigService {
    @Resource(name = "SysUserConfigDao")
    private SysUserConfigDao userConfigDao;

    @Override
    public SysUserConfig getConfigByUserId(Long userId, String guid) {
        return userConfigDao.getConfigByUserId(userId, guid);
    }

    @Override
    public void updateUserConfig(SysUserConfig userConfig) {
        // A null config, or one with no user id, is rejected with a parameter error before the DAO
        // is reached, so an update never runs without a user to target.
        if (userConfig == null || userConfig.getUserId() == null) {
            throw new ServiceException(ResultCode.PARAM_ERROR);
        }
        userConfigDao.update(userConfig);
    }
}
