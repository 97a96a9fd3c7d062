/*
 * Queries dictionary items either by dictionary id or by the dictCode each item row carries, and
 * every query orders by ascending orderNo. The status filters use "enable = ?n OR '' = ?n", so an
 * empty string turns the filter off, while null matches nothing because both comparisons are
 * unknown in SQL.
 */
package com.lorvotix.cloud.admin.repository.impl;

import com.lorvotix.cloud.admin.entity.SysDictItem;
import com.lorvotix.cloud.admin.repository.SysDictItemDao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("SysDictItemDao")
public class SysDictItemDaoImpl extends BaseDaoImpl<SysDictItem> implements SysDictItemDao {

    @Override
    public QueryResult<SysDictItem> queryDictItemResult(int start, int limit, Long dictId, String itemText, String itemValue, String enable) {

        String hql = "FROM SysDictItem WHERE dictId = ?1 AND itemText LIKE ?2 AND itemValue LIKE ?3 AND (enable = ?4 OR '' = ?4) " +
                "ORDER BY orderNo ASC";

        // Text filters are wrapped in "%" for a substring search: an empty string matches every
        // non-null value, and a null argument becomes the literal "%null%".
        return getQueryResultByHQL(start, limit, hql, dictId, "%" + itemText + "%", "%" + itemValue + "%", enable);
    }

    @Override
    public List<SysDictItem> listDictItem(Long dictId, String enable) {

        String hql = "FROM SysDictItem WHERE dictId = ?1 AND (enable = ?2 OR '' = ?2) ORDER BY orderNo ASC";

        return findByHQL(hql, dictId, enable);
    }

    @Override
    public List<SysDictItem> listDictItemByCode(String dictCode, String enable) {

        String hql = "FROM SysDictItem WHERE dictCode = ?1 AND (enable = ?2 OR '' = ?2) ORDER BY orderNo ASC";

        return findByHQL(hql, dictCode, enable);
    }

    @Override
    public SysDictItem findByItemValue(Long dictId, String itemValue) {

        // When several items share a value, the one with the lowest orderNo is returned; no match
        // gives null.
        String hql = "FROM SysDictItem WHERE dictId = ?1 AND itemValue = ?2 ORDER BY orderNo ASC";

        List<SysDictItem> list = findByHQL(hql, dictId, itemValue);
        if (!list.isEmpty())
            return list.get(0);

        return null;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int deleteByDictId(Long dictId) {

        return execHQL("DELETE FROM SysDictItem WHERE dictId = ?1", dictId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int updateDictItemCode(Long dictId, String dictCode) {

        // Placeholders bind by their number, not by where they sit in the text, so dictId fills ?1
        // and dictCode fills ?2. Updating this copied code is what lets listDictItemByCode still
        // find the items after a dictionary's code changes.
        return execHQL("UPDATE SysDictItem SET dictCode = ?2 WHERE dictId = ?1", dictId, dictCode);
    }
}
