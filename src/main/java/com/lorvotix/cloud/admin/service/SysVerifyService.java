package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * Verification code service. A code is keyed by mobile and verifyType, both for lookup and for
 * deletion.
 */
public interface SysVerifyService extends BaseService<SysVerify> {

    /**
     * 查询手机验证码
     *
     * @param mobile     手机号
     * @param verifyType 验证码类型
     */
    SysVerify findVerify(String mobile, String verifyType);

    /**
     * 删除手机验证码
     *
     * @param mobile     手机号
     * @param verifyType 验证码类型
     */
    void deleteVerify(String mobile, String verifyType);

}
