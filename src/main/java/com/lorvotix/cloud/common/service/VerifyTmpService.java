/*
 * Service contract for temporary verification-code records that mirrors VerifyTmpDao: update an
 * entity, delete by key, and look up by key.
 */
package com.lorvotix.cloud.common.service;

import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.service.base.BaseService;

public interface VerifyTmpService extends BaseService<VerifyTmp>{

	public void updateVerifyTmp(VerifyTmp verifyTmp);

	public void deleteVerifyTmp(VerifyTmpPk verifyTmpPk);

	public VerifyTmp findByPk(VerifyTmpPk verifyTmpPk);
}
