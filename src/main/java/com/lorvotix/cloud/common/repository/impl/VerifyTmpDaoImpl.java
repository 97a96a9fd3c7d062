/*
 * Implements VerifyTmpDao on the JPA EntityManager, with each method in its own transaction. merge
 * inserts or updates by primary key, and find returns null for an unknown key.
 */
package com.lorvotix.cloud.common.repository.impl;

import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.common.repository.VerifyTmpDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("VerifyTmpDao")
public class VerifyTmpDaoImpl extends BaseDaoImpl<VerifyTmp> implements VerifyTmpDao {

	@Transactional
	@Override
	public void updateVerifyTmp(VerifyTmp verifyTmp) {
		em.merge(verifyTmp);
	}

	@Transactional
	@Override
	public void deleteVerifyTmp(VerifyTmpPk verifyTmpPk) {
		// remove needs a managed instance, so the row is loaded first. An unknown key makes the
		// delete a no-op.
		VerifyTmp verifyTmp = em.find(VerifyTmp.class, verifyTmpPk);
		if (verifyTmp != null) {
			em.remove(verifyTmp);
		}
	}

	@Transactional
	@Override
	public VerifyTmp findByPk(VerifyTmpPk verifyTmpPk) {
		return em.find(VerifyTmp.class, verifyTmpPk);
	}

}
