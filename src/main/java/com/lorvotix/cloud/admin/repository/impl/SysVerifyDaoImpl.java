/*
 * Looks up and removes SysVerify records keyed by a verification type and its info value.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.admin.repository.SysVerifyDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统验证【数据层】接口实现层
 */
@Repository("SysVerifyDao")
public class SysVerifyDaoImpl extends BaseDaoImpl<SysVerify> implements SysVerifyDao {

    @Override
    public SysVerify findVerify(String verifyType, String verifyInfo) {
        StringBuilder hql = new StringBuilder();
        hql.append("FROM SysVerify ");
        hql.append("WHERE verifyType = ?1 ");
        hql.append("AND verifyInfo = ?2 ");
        hql.append("ORDER BY createTime DESC");
        List<SysVerify> list = findByHQL(hql.toString(), new Object[]{verifyType, verifyInfo});
        // Because of the ORDER BY createTime DESC, the first row is the newest record for the
        // pair; null is returned when there is none.
        return !list.isEmpty() ? list.get(0) : null;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteVerify(String verifyType, String verifyInfo) {
        StringBuilder hql = new StringBuilder();
        hql.append("DELETE FROM SysVerify ");
        hql.append("WHERE verifyType = ?1 ");
        // Removes every record for the pair, not only the newest one that findVerify returns. This
        // runs under a transaction that rolls back on any Exception.
        hql.append("AND verifyInfo = ?2");
        execHQL(hql.toString(), new Object[]{verifyType, verifyInfo});
    }

}
