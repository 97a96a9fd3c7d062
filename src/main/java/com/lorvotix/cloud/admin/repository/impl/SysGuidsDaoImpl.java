/*
 * Lists guid records from a hierarchy by innerCode prefix, by direct parent, or by a user's
 * assignments through SysUserGuid, and each query orders the highest orderNo first.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysGuids;
import com.lorvotix.cloud.admin.repository.SysGuidsDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("SysGuidsDao")
public class SysGuidsDaoImpl extends BaseDaoImpl<SysGuids> implements SysGuidsDao {

    @Override
    public List<SysGuids> listAllChildGuids(String innerCode) {

        // This is a prefix match, so the record that owns innerCode is returned along with all of
        // its descendants.
        return findByHQL("FROM SysGuids WHERE innerCode LIKE ?1 ORDER BY orderNo DESC", innerCode + "%");
    }

    @Override
    public List<SysGuids> listGuidsByUpperGuid(String upperId) {

        // Returns direct children only; upperId is compared as a String.
        return findByHQL("FROM SysGuids WHERE upperId = ?1 ORDER BY orderNo DESC", upperId);
    }

    @Override
    public List<SysGuids> listGuidByUserId(Long userId) {

        String hql = "SELECT T1 FROM SysGuids T1, SysUserGuid T2 WHERE " +
                "T1.guid = T2.guid AND T2.userId = ?1 " +
                "ORDER BY T1.orderNo DESC";

        return findByHQL(hql, userId);
    }
}
