/*
 * User base service contract that adds one update method to the generic BaseService operations for
 * SysUserBase.
 */
package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * updateUserBase takes the whole entity and returns nothing, so callers get no updated copy back.
 */
public interface SysUserBaseService extends BaseService<SysUserBase> {

    /**
     * 更新用户信息
     *
     * @param sysUserBase
     */
    void updateUserBase(SysUserBase sysUserBase);
}
