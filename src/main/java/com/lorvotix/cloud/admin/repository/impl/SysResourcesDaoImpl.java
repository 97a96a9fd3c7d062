/*
 * Reads one guid's resources, paged or in full, with the highest orderNo first, and bulk-deletes a
 * guid's resources.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.admin.repository.SysResourcesDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysResourcesDao")
public class SysResourcesDaoImpl extends BaseDaoImpl<SysResources> implements SysResourcesDao {

    @Override
    public QueryResult<SysResources> queryResourcesResult(int start, int limit, String guid) {

        String hql = "FROM SysResources WHERE guid = ?1 ORDER BY orderNo DESC";

        // start and limit go straight to getQueryResultByHQL; listResources runs the same HQL
        // without paging.
        return getQueryResultByHQL(start, limit, hql, guid);
    }

    @Override
    public List<SysResources> listResources(String guid) {
        return findByHQL("FROM SysResources WHERE guid = ?1 ORDER BY orderNo DESC", guid);
    }

    /**
     * Also rolls back on checked exceptions; unlike the deleteByGuid methods that return an int,
     * this one discards execHQL's result.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteByGuid(String guid) {
        execHQL("DELETE FROM SysResources WHERE guid = ?1", guid);
    }
}
