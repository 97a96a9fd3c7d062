/*
 * Thin service for verification records, found and deleted by the pair of verification type and
 * verification info. Both methods pass their arguments straight to the DAO and add no checks or
 * caching.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.admin.repository.SysVerifyDao;
import com.lorvotix.cloud.admin.service.SysVerifyService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("SysVerifyService")
public class SysVerifyServiceImpl extends BaseServiceImpl<SysVerify> implements SysVerifyService {
    @Resource(name = "SysVerifyDao")
    private SysVerifyDao sysVerifyDao;

    /**
     * 根据验证类型和验证信息查询验证信息
     *
     * @param verifyType
     * @param verifyInfo
     * @return
     */
    @Override
    public SysVerify findVerify(String verifyType, String verifyInfo) {
        // Inputs are not checked here, and the DAO's result is returned as is.
        return sysVerifyDao.findVerify(verifyType, verifyInfo);
    }

    /**
     * 根据验证类型和验证信息删除验证信息
     *
     * @param verifyType
     * @param verifyInfo
     */
    @Override
    public void deleteVerify(String verifyType, String verifyInfo) {
        // Takes the same type-and-info pair as findVerify, so passing the same two values removes
        // a record read there.
        sysVerifyDao.deleteVerify(verifyType, verifyInfo);
    }
}
