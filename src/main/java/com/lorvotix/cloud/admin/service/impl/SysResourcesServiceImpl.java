package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.admin.repository.SysResourcesDao;
import com.lorvotix.cloud.admin.repository.SysRoleResDao;
import com.lorvotix.cloud.admin.service.SysResourcesService;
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
import org.springframework.transaction.annotation.Transactional;

@Service("SysResourcesService")
public class SysResourcesServiceImpl extends BaseServiceImpl<SysResources> implements SysResourcesService {
	
	@Resource(name="SysResourcesDao")
	private SysResourcesDao resourcesDao;
	@Resource(name = "SysRoleResDao")
	private SysRoleResDao roleResDao;

	@Override
	public QueryResult<SysResources> queryResourcesResult(int start, int limit, String guid) {
		return resourcesDao.queryResourcesResult(start, limit, guid);
	}
	
	@Override
	@Cacheable(value="system_resource_cache",key="'resource_'+#guid",unless = "#result == null")
	public List<SysResources> listResources(String guid) {
		return resourcesDao.listResources(guid);
	}

	@Override
	@CacheEvict(value="system_resource_cache",allEntries = true)
	public void insertResources(SysResources resources) {
		resources.setResId(IdWorker.getInstance().nextId());
		resources.setCreateTime(LocalDateTime.now());
		resourcesDao.insert(resources);
	}

	@Override
	@CacheEvict(value="system_resource_cache",allEntries = true)
	public void updateResources(SysResources resources) {
		resources.setModifyTime(LocalDateTime.now());
		resourcesDao.update(resources);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value="system_resource_cache",allEntries = true)
	public void deleteResources(Long resId) {
		SysResources queryResources = resourcesDao.findByPk(SysResources.class, resId);
		if (queryResources == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		// 删除资源信息
		resourcesDao.delete(SysResources.class, resId);
		// 删除角色绑定资源
		roleResDao.deleteRoleResByResId(resId);
	}

}
