/*
 * Data access for verification codes, which are found or deleted by the pair of verify type and
 * verify info.
 */
package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * @DESCRIPTION 验证码
 **/
public interface SysVerifyDao extends BaseDao<SysVerify> {

	SysVerify findVerify(String verifyType,String verifyInfo);

	void deleteVerify(String verifyType,String verifyInfo);
}
