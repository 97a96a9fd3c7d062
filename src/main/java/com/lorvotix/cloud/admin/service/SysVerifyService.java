package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * Verification code service. A code is keyed by verifyType and verifyInfo, both for lookup and for
 * deletion.
 */
public interface SysVerifyService extends BaseService<SysVerify> {

    /**
     * 查询手机验证码
     *
     * @param verifyType 验证码类型
     * @param verifyInfo 手机号
     */
    SysVerify findVerify(String verifyType, String verifyInfo);

    /**
     * 删除手机验证码
     *
     * @param verifyType 验证码类型
     * @param verifyInfo 手机号
     */
    void deleteVerify(String verifyType, String verifyInfo);

}
