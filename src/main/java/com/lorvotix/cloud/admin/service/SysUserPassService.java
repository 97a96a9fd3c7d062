/*
 * Declares the password-record service over BaseService for SysUserPass, where every operation
 * takes a user id and insert and update take the plain password string rather than an entity.
 */
package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * 用户口令信息 Service接口
 */
public interface SysUserPassService extends BaseService<SysUserPass> {

    List<SysUserPass> listUserPassByUserId(Long userId);

    SysUserPass getRecentlyUserPassByUserId(Long userId);

    void insertUserPass(Long userId, String password);

    void updateUserPass(Long userId, String password);

    void deleteUserPass(Long userId);
}
