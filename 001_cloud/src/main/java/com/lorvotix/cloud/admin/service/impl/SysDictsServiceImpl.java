package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysDicts;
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

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据字典配置业务处理类
 */
@Service("SysDictService")
public class SysDictsServiceImpl extends BaseServiceImpl<SysDicts> implements SysDictsService {
    @Resource(name = "SysDictsDao")
    private SysDictsDao dictsDao;

    @Resource(name = "SysDictItemDao")
    private SysDictItemDao dictItemDao;

    @Override
    public QueryResult<SysDicts> queryDictsResult(int start, int limit, String dictName, String dictCode) {
        return this.dictsDao.queryDictsResult(start, limit, dictName, dictCode);
    }

    /**
     * dictCode is unique across all dictionaries, because the lookup takes no other key.
     */
    @Override
    public SysDicts insertDicts(SysDicts dicts) {
        //验证编码是否存在
        SysDicts queryDict = this.dictsDao.findByDictCode(dicts.getDictCode());
        if (queryDict != null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典表已存在");
        }

        //保存数据字典配置
        dicts.setDictId(IdWorker.getInstance().nextId());
        dicts.setCreateTime(LocalDateTime.now());
        this.dictsDao.insert(dicts);
        //返回结果
        return dicts;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysDicts updateDicts(SysDicts dicts) {
        //验证编码是否存在
        SysDicts queryDict = this.dictsDao.findByDictCode(dicts.getDictCode());
        // A code held by a different dictionary is rejected. Only when the match is this
        // dictionary are its items' codes rewritten.
        if (queryDict != null) {
            if (!dicts.getDictId().equals(queryDict.getDictId())) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典表已存在");
            }

            //更新字典项关联的字典项编码
            this.dictItemDao.updateDictItemCode(dicts.getDictId(), dicts.getDictCode());
        }

        //修改数据字典配置
        dicts.setModifyTime(LocalDateTime.now());
        this.dictsDao.update(dicts);
        //返回结果
        return dicts;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDicts(Long dictId) {
        //验证数据字典是否存在
        SysDicts dict = this.dictsDao.findByPk(SysDicts.class, dictId);
        if (dict == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        //删除数据字典配置
        this.dictsDao.delete(SysDicts.class, dictId);
        //删除关联的字典项配置
        this.dictItemDao.deleteByDictId(dictId);
    }

}
