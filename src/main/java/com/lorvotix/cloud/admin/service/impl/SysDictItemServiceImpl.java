/*
 * Handles dictionary items: the paged query and the two list lookups go straight to
 * SysDictItemDao, and the list lookups are cached in system_cache. Insert, update and delete each
 * clear that whole cache once they finish without an exception, so the next list read goes back to
 * the DAO. Insert and update refuse an item value already used in the same dictionary. Update lets
 * an item keep its own value.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysDictItem;
import com.lorvotix.cloud.admin.repository.SysDictItemDao;
import com.lorvotix.cloud.admin.service.SysDictItemService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * 字典项配置业务处理类
 */
@Service("SysDictItemService")
public class SysDictItemServiceImpl extends BaseServiceImpl<SysDictItem> implements SysDictItemService {
    /**
     * Bound by bean name, so a DAO bean registered as SysDictItemDao is required.
     */
    @Resource(name = "SysDictItemDao")
    private SysDictItemDao dictItemDao;

    @Override
    public QueryResult<SysDictItem> queryDictItemResult(int start, int limit, Long dictId, String itemText, String itemValue, String enable) {
        // Paging and filter arguments reach the DAO unchanged, and it applies the filters, enable
        // included.
        return this.dictItemDao.queryDictItemResult(start, limit, dictId, itemText, itemValue, enable);
    }

    /**
     * Key example: dictId 5 with enable "1" caches under dict_5_1. A null result is not stored,
     * but an empty list is.
     */
    @Override
    @Cacheable(value = "system_cache", key = "'dict_'+#dictId+'_'+#enable", unless = "#result == null")
    public List<SysDictItem> listDictItem(Long dictId, String enable) {
        return this.dictItemDao.listDictItem(dictId, enable);
    }

    /**
     * Key example: code ab with enable 1 caches under dict_ab_1. This key also starts with dict_
     * in the same cache as listDictItem.
     */
    @Override
    @Cacheable(value = "system_cache", key = "'dict_'+#dictCode+'_'+#enable",unless = "#result == null")
    public List<SysDictItem> listDictItemByCode(String dictCode, String enable) {
        return this.dictItemDao.listDictItemByCode(dictCode, enable);
    }

    /**
     * Eviction clears every entry in system_cache, not only dictionary lists. When the method
     * throws, nothing is evicted.
     */
    @Override
    @CacheEvict(value = "system_cache", allEntries = true)
    public SysDictItem insertDictItem(SysDictItem dictItems) {
        //验证字典项值
        if (this.dictItemDao.findByItemValue(dictItems.getDictId(), dictItems.getItemValue()) != null) {
            // The check covers only dictId plus itemValue. The same value in another dictionary
            // passes.
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典项已存在");
        }

        //保存字典项配置
        dictItems.setItemId(IdWorker.getInstance().nextId());
        // The id is set before insert, so the returned object carries it.
        dictItems.setCreateTime(LocalDateTime.now());
        this.dictItemDao.insert(dictItems);
        //返回结果
        return dictItems;
    }

    @Override
    @CacheEvict(value = "system_cache", allEntries = true)
    public SysDictItem updateDictItem(SysDictItem dictItems) {
        //验证字典项值
        SysDictItem queryDictItem = this.dictItemDao.findByItemValue(dictItems.getDictId(), dictItems.getItemValue());
        // A matching value is allowed only when it belongs to the item being updated.
        if (queryDictItem != null && !dictItems.getItemId().equals(queryDictItem.getItemId())) {
            // Example: item 7 saved with its own value finds item 7 and passes. Item 8 given item
            // 7's value finds item 7 and throws.
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典项已存在");
        }

        //修改字典项配置
        dictItems.setModifyTime(LocalDateTime.now());
        this.dictItemDao.update(dictItems);
        //返回结果
        return dictItems;
    }

    @Override
    @CacheEvict(value = "system_cache", allEntries = true)
    public void deleteDictItem(Long itemId) {
        //验证字典项是否存在
        SysDictItem dictItems = this.dictItemDao.findByPk(SysDictItem.class, itemId);
        if (dictItems == null) {
            // A missing id throws here, before the delete, and the cache is left as it was.
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        //删除字典项配置
        this.dictItemDao.delete(SysDictItem.class, itemId);
    }

}
