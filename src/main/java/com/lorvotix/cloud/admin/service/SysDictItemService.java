/*
 * Declares the service contract for dictionary items on top of the generic BaseService for
 * SysDictItem: a paged query, listing items by dictionary id or by dictionary code, and
 * single-item insert, update and delete.
 */
package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysDictItem;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * 系统字典项信息 Service接口
 */
public interface SysDictItemService extends BaseService<SysDictItem> {

    /**
     * start and limit page the result, and the remaining arguments are optional filters.
     */
    QueryResult<SysDictItem> queryDictItemResult(int start, int limit, Long dictId, String itemText, String itemValue, String enable);

    List<SysDictItem> listDictItem(Long dictId, String enable);

    List<SysDictItem> listDictItemByCode(String dictCode, String enable);

    SysDictItem insertDictItem(SysDictItem dictItems);

    SysDictItem updateDictItem(SysDictItem dictItems);

    void deleteDictItem(Long itemId);
}
