/*
 * Reads system parameters, where rows with paramType 'S' are shared and appear alongside any
 * guid's own rows. The paged search and the full listing include both kinds. The two getParamByKey
 * overloads split them: the one-argument form reads only shared rows, and the two-argument form
 * reads only the guid's own rows.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.repository.SysParamsDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("SysParamsDao")
public class SysParamsDaoImpl extends BaseDaoImpl<SysParams> implements SysParamsDao {

    @Override
    public QueryResult<SysParams> getParamQueryResult(int start, int limit, String paramKey, String guid) {

        String hql = "FROM SysParams WHERE (guid = ?1 OR paramType = 'S') AND paramKey LIKE ?2 " +
                "ORDER BY orderNo DESC";

        return super.getQueryResultByHQL(start, limit, hql, guid, "%" + paramKey + "%");
    }

    @Override
    public List<SysParams> listParamsByGuid(String guid) {

        // There is no ORDER BY, so rows come back in whatever order the database returns them.
        return super.findByHQL("FROM SysParams WHERE guid = ?1 OR paramType = 'S'", guid);
    }

    @Override
    public SysParams getParamByKey(String paramKey) {

        // A guid's own parameter with the same key is not considered here; if several shared rows
        // match, the one with the highest orderNo is returned.
        String hql = "FROM SysParams WHERE paramType = 'S' AND paramKey = ?1 ORDER BY orderNo DESC";

        List<SysParams> list = super.findByHQL(hql, paramKey);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public SysParams getParamByKey(String guid, String paramKey) {

        String hql = "FROM SysParams WHERE guid = ?1 AND paramKey = ?2 ORDER BY orderNo DESC";

        List<SysParams> list = super.findByHQL(hql, guid, paramKey);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }
}
