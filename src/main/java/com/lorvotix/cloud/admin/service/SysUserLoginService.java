package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.security.dto.EmailBindDto;
import com.lorvotix.cloud.security.dto.MobileBindDto;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * Login account service over SysUserLogin. Lookup by userId returns a list, so one user can have
 * several accounts. getUserLoginByAccountType is overloaded on a Long userId or a String account.
 * A bare null first argument does not compile because the call is ambiguous.
 */
public interface SysUserLoginService extends BaseService<SysUserLogin> {

    /**
     * 根据用户id查询账号
     *
     * @param userId 用户id
     * @return
     */
    List<SysUserLogin> listUserLoginByUserId(Long userId);

    /**
     * 根据账号类型查询账号
     *
     * @param accountType 账号类型
     * @return
     */
    List<SysUserLogin> listUserLoginByAccountType(String accountType);

    /**
     * 根据用户账号查询用户
     *
     * @param account 账号
     * @return
     */
    SysUserLogin getUserLoginByAccount(String account);

    /**
     * 根据用户id和账号类型查询用户
     *
     * @param userId      用户id
     * @param accountType 账号类型
     * @return
     */
    SysUserLogin getUserLoginByAccountType(Long userId, String accountType);

    /**
     * 根据账号和账号类型查询用户
     *
     * @param account     账号
     * @param accountType 账号类型
     * @return
     */
    SysUserLogin getUserLoginByAccountType(String account, String accountType);

    /**
     * 绑定手机信息
     *
     * @param mobileBind 手机信息
     */
    void bindUserMobile(MobileBindDto mobileBind);

    /**
     * 绑定邮箱信息
     *
     * @param emailBind 邮箱信息
     */
    void bindUserEmail(EmailBindDto emailBind);

}
