/*
 * Passes verification-code record operations straight to VerifyTmpDao with no added logic. Updates
 * go through the base DAO's update rather than updateVerifyTmp's merge. Delete ignores an unknown
 * key, and findByPk returns null when no record exists.
 */
package com.lorvotix.cloud.common.service.impl;

import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.common.repository.VerifyTmpDao;
import com.lorvotix.cloud.common.service.VerifyTmpService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("VerifyTmpService")
public class VerifyTmpServiceImpl extends BaseServiceImpl<VerifyTmp> implements VerifyTmpService {

	@Resource(name = "VerifyTmpDao")
	private VerifyTmpDao verifyTmpDao;

	@Override
	public void updateVerifyTmp(VerifyTmp verifyTmp) {
		verifyTmpDao.update(verifyTmp);
	}

	@Override
	public void deleteVerifyTmp(VerifyTmpPk verifyTmpPk) {
		verifyTmpDao.deleteVerifyTmp(verifyTmpPk);
	}

	@Override
	public VerifyTmp findByPk(VerifyTmpPk verifyTmpPk) {
		return verifyTmpDao.findByPk(verifyTmpPk);
	}

}
