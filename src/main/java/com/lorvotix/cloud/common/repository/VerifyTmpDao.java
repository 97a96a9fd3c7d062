/*
 * Declares the custom access to temporary verification-code records keyed by VerifyTmpPk: merge an
 * entity, delete by key when present, and look up by key.
 */
package com.lorvotix.cloud.common.repository;

import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.repository.base.BaseDao;

public interface VerifyTmpDao extends BaseDao<VerifyTmp>  {
	
	public void updateVerifyTmp(VerifyTmp verifyTmp);
	
	public void deleteVerifyTmp(VerifyTmpPk verifyTmpPk);
	
	public VerifyTmp findByPk(VerifyTmpPk verifyTmpPk);
	
}
