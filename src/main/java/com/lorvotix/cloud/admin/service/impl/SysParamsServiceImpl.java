package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.repository.SysParamsDao;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service("SysParamsService")
public class SysParamsServiceImpl extends BaseServiceImpl<SysParams> implements SysParamsService {

	@Resource(name = "SysParamsDao")
	private SysParamsDao paramsDao;
	
	@Override
	public QueryResult<SysParams> queryParamsResult(int start, int limit, String paramKey, String guid) {
		return this.paramsDao.getParamQueryResult(start, limit, paramKey, guid);
	}

	@Override
	public SysParams getParamByKey(String paramKey) {
		return this.paramsDao.getParamByKey(paramKey);
	}

	@Override
	public SysParams insertParams(SysParams params) {
		SysParams queryParam = this.paramsDao.getParamByKey(params.getGuid(), params.getParamKey());
		if (queryParam != null) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "参数键名已存在");
		}
		params.setParamId(IdWorker.getInstance().nextId());
		params.setCreateTime(LocalDateTime.now());
		this.paramsDao.insert(params);
		return params;
	}

	@Override
	public SysParams updateParams(SysParams params) {
		SysParams queryParam = this.paramsDao.getParamByKey(params.getGuid(), params.getParamKey());
		if (queryParam != null && !params.getParamId().equals(queryParam.getParamId())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "参数键名已存在");
		}
		params.setModifyTime(LocalDateTime.now());
		this.paramsDao.update(params);
		return params;
	}

	@Override
	public void deleteParams(Long paramId) {
		SysParams params = paramsDao.findByPk(SysParams.class, paramId);
		if (params == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		this.paramsDao.delete(SysParams.class, paramId);
	}

}
