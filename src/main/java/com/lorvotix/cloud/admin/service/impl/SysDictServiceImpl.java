/*
 * Manages dictionary records through the dictionary DAO and keeps their items in step through the
 * item DAO. Insert and update refuse a dictionary code that another record already holds; insert
 * assigns a generated id and creation time, and update stamps the modification time. Update and
 * delete each run in one transaction and clear every entry of system_cache, so cached dictionary
 * data is reread after a change.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysDict;
import com.lorvotix.cloud.admin.repository.SysDictDao;
import com.lorvotix.cloud.admin.repository.SysDictItemDao;
import com.lorvotix.cloud.admin.service.SysDictService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import java.time.LocalDateTime;

import jakarta.annotation.Resource;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("SysDictService")
public class SysDictServiceImpl extends BaseServiceImpl<SysDict> implements SysDictService {
	@Resource(name = "SysDictDao")
	private SysDictDao dictDao;

	@Resource(name = "SysDictItemDao")
	private SysDictItemDao dictItemDao;

	@Override
	public QueryResult<SysDict> queryDictResult(int start, int limit, String name, String code) {
		return dictDao.queryDictResult(start, limit, name, code);
	}

	@Override
	public void insertDict(SysDict dict) {
		// Any existing record with this code blocks the insert, before an id is drawn.
		SysDict queryDict = this.dictDao.findByDictCode(dict.getDictCode());
		if (queryDict != null) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典表已存在");
		}
		dict.setDictId(IdWorker.getInstance().nextId());
		dict.setCreateTime(LocalDateTime.now());
		this.dictDao.insert(dict);
	}

	@Override
	@Transactional
	@CacheEvict(value = "system_cache", allEntries = true)
	public void updateDict(SysDict dict) {
		SysDict queryDict = dictDao.findByDictCode(dict.getDictCode());
		// A match on the same id is the record itself, so saving with an unchanged code passes;
		// dictId must be set.
		if (queryDict != null && !dict.getDictId().equals(queryDict.getDictId())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前字典表已存在");
		}
		dict.setModifyTime(LocalDateTime.now());
		this.dictDao.update(dict);
		// The items carry the dictionary's code, so they follow a code change.
		this.dictItemDao.updateDictItemCode(dict.getDictId(), dict.getDictCode());
	}

	@Override
	@Transactional
	@CacheEvict(value = "system_cache", allEntries = true)
	public void deleteDict(Long dictId) {
		SysDict dict = this.dictDao.findByPk(SysDict.class, dictId);
		if (dict == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		this.dictDao.delete(SysDict.class, dictId);
		// Items are deleted in the same transaction as their dictionary, so a runtime failure here
		// also undoes the dictionary delete.
		this.dictItemDao.deleteByDictId(dictId);
	}

}
