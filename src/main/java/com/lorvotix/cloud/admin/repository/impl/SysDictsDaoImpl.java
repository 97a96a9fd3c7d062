/*
 * Looks up dictionary definitions, either as a paged substring search on name and code or as a
 * single row by exact code.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.admin.repository.SysDictsDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("SysDictsDao")
public class SysDictsDaoImpl extends BaseDaoImpl<SysDict> implements SysDictsDao {

    @Override
    public QueryResult<SysDict> queryDictsResult(int start, int limit, String dictName, String dictCode) {

        String hql = "FROM SysDict WHERE dictName LIKE ?1 AND dictCode LIKE ?2 ORDER BY orderNo ASC";

        // Both filters are wrapped in "%", so empty strings match every row whose name and code
        // are non-null.
        return getQueryResultByHQL(start, limit, hql, "%" + dictName + "%", "%" + dictCode + "%");
    }

    @Override
    public SysDict findByDictCode(String dictCode) {
        String hql = "FROM SysDict WHERE dictCode = ?1 ORDER BY orderNo ASC";

        // Among duplicate codes the lowest orderNo wins; no match returns null.
        List<SysDict> list = findByHQL(hql, dictCode);
        if (! list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }
}
