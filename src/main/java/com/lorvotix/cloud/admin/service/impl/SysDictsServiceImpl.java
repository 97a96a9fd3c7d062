/*
 * Manages data dictionary records and keeps their items in step. Paged queries go straight to the
 * dictionary DAO, while insert and update first look up the dictionary code to reject a code
 * already held by another record. Update and delete also change the item records. Both run in one
 * transaction that rolls back on any exception and clear every entry in system_cache.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.admin.repository.SysDictItemDao;
import com.lorvotix.cloud.admin.repository.SysDictsDao;
import com.lorvotix.cloud.admin.service.SysDictsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据字典配置业务处理类
 */
@Service("SysDictsService")
public class SysDictsServiceImpl extends BaseServiceImpl<SysDict> implements SysDictsService {
    /**
     * Both DAOs are injected by bean name, not by type.
     */
    @Resource(name = "SysDictsDao")
    private SysDictsDao dictsDao;

    @Resource(name = "SysDictItemDao")
    private SysDictItemDao dictItemDao;

    @Override
    public QueryResult<SysDict> queryDictsResult(int start, int limit, String dictName, String dictCode) {
        return this.dictsDao.queryDictsResult(start, limit, dictName, dictCode);
    }

    /**
     * dictCode is unique across all dictionaries, because the lookup takes no other key.
     */
    @Override
    public SysDict insertDicts(SysDict dicts) {
        //验证编码是否存在
        SysDict queryDict = this.dictsDao.findByDictCode(dicts.getDictCode());
        if (queryDict != null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典表已存在");
        }

        //保存数据字典配置
        dicts.setDictId(IdWorker.getInstance().nextId());
        // Only createTime is set here; modifyTime is set only by updateDicts.
        dicts.setCreateTime(LocalDateTime.now());
        this.dictsDao.insert(dicts);
        //返回结果
        return dicts;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "system_cache", allEntries = true)
    public SysDict updateDicts(SysDict dicts) {
        //验证编码是否存在
        SysDict queryDict = this.dictsDao.findByDictCode(dicts.getDictCode());
        // A code held by a different dictionary is rejected; the items' codes are then rewritten
        // to the dictionary's (new) code.
        if (queryDict != null) {
            // A match with the same ID is this record keeping its own code. For example, saving
            // dictionary 7 with its current code passes, but reusing dictionary 9's code fails.
            if (!dicts.getDictId().equals(queryDict.getDictId())) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典表已存在");
            }
        }

        //更新字典项关联的字典项编码
        this.dictItemDao.updateDictItemCode(dicts.getDictId(), dicts.getDictCode());

        //修改数据字典配置
        dicts.setModifyTime(LocalDateTime.now());
        // Item codes are rewritten before this write, so a failure here rolls back those item
        // changes as well.
        this.dictsDao.update(dicts);
        //返回结果
        return dicts;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "system_cache", allEntries = true)
    public void deleteDicts(Long dictId) {
        //验证数据字典是否存在
        SysDict dict = this.dictsDao.findByPk(SysDict.class, dictId);
        // An unknown ID fails here before anything is deleted, so no item rows are removed for it.
        if (dict == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        //删除数据字典配置
        this.dictsDao.delete(SysDict.class, dictId);
        //删除关联的字典项配置
        this.dictItemDao.deleteByDictId(dictId);
    }

}
