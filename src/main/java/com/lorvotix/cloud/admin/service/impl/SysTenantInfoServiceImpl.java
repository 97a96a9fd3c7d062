/*
 * Maintains tenant records, with paged queries passing their filters straight to the DAO.
 * Inserting a tenant assigns an id, an upper-cased random 8-character serial number, the effective
 * status and a create time. Updating a tenant derives its status from expireTime instead of taking
 * it from the caller. Deleting a tenant is a soft delete that sets the deleted status and records
 * who changed it and when.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysTenantInfo;
import com.lorvotix.cloud.admin.enums.TenantStatusEnum;
import com.lorvotix.cloud.admin.repository.SysTenantInfoDao;
import com.lorvotix.cloud.admin.service.SysTenantInfoService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.SecurityUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * 租户信息服务接口实现
 */
@Service("SysTenantInfoService")
public class SysTenantInfoServiceImpl extends BaseServiceImpl<SysTenantInfo> implements SysTenantInfoService {

	@Resource(name = "SysTenantInfoDao")
	private SysTenantInfoDao sysTenantInfoDao;

	@Override
	public QueryResult<SysTenantInfo> queryTenantInfoResult(int start, int limit,String name,String serialNumber,String type,String status) {
		return sysTenantInfoDao.queryTenantInfoResult(start, limit,name,serialNumber,type,status);
	}
	
	@Override
	public SysTenantInfo insertTenantInfo(SysTenantInfo sysTenantInfo) {
		sysTenantInfo.setId(IdWorker.getInstance().nextId());
		// The serial number is random and is not checked for uniqueness here.
		sysTenantInfo.setSerialNumber(StringsUtil.getRandomCode(8, "0").toUpperCase());
		sysTenantInfo.setStatus(TenantStatusEnum.EFFECTIVE.getValue());
		sysTenantInfo.setCreateTime(LocalDateTime.now());
		sysTenantInfoDao.insert(sysTenantInfo);
		return sysTenantInfo;
	}
	
	@Override
	public SysTenantInfo updateTenantInfo(SysTenantInfo sysTenantInfo) {
		// Ignores any status sent by the caller, including DELETED: a future expireTime gives
		// EFFECTIVE and anything else gives EXPIRED. A null expireTime throws a
		// NullPointerException.
		sysTenantInfo.setStatus(sysTenantInfo.getExpireTime().isAfter(LocalDateTime.now())?TenantStatusEnum.EFFECTIVE.getValue():TenantStatusEnum.EXPIRED.getValue());
		sysTenantInfo.setModifyTime(LocalDateTime.now());
		sysTenantInfoDao.update(sysTenantInfo);
		return sysTenantInfo;
	}
	
	@Override
	public void deleteTenantInfo(Long id) {
		// The row is kept and only its status changes. An unknown id throws RECORD_NOT_FOUND.
		SysTenantInfo sysTenantInfo = sysTenantInfoDao.findByPk(SysTenantInfo.class, id);
		if(sysTenantInfo==null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		sysTenantInfo.setStatus(TenantStatusEnum.DELETED.getValue());
		// The modifier id comes from the current login user through SecurityUtil.
		sysTenantInfo.setModifyUser(SecurityUtil.getLoginUser().getUserId());
		sysTenantInfo.setModifyTime(LocalDateTime.now());
		sysTenantInfoDao.update(sysTenantInfo);
	}
}
