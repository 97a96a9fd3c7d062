package com.lorvotix.cloud.common.service.impl;

import com.lorvotix.cloud.common.entity.AuditDetail;
import com.lorvotix.cloud.common.repository.AuditDetailDao;
import com.lorvotix.cloud.common.service.AuditDetailService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 描述：业务服务层接口实现类
 */
@Service("AuditDetailService")
public class AuditDetailServiceImpl extends BaseServiceImpl<AuditDetail> implements AuditDetailService {
	@Resource(name = "AuditDetailDao")
	private AuditDetailDao auditDetailDao;
	/**
	 * 描述 : 查询信息最新的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Override
	public AuditDetail getNewAuditDetail(String sourceTable, Long sourceId) {
		// Index 0 is the latest record only because the DAO sorts by createTime descending. Null
		// when there are none.
		List<AuditDetail> list = listAllAuditDetail( sourceTable, sourceId);
		return list.size() > 0 ? list.get(0) : null;
	}
	/**
	 * 描述 : 查询信息的所有审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Override
	public List<AuditDetail> listAllAuditDetail(String sourceTable, Long sourceId) {
		return auditDetailDao.listAllAuditDetail(sourceTable, sourceId);
	}
	/**
	 * 描述 : 查询用户的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 * @param auditorId - 审批人ID
	 */
	@Override
	public List<AuditDetail> listUserAuditDetail(String sourceTable, Long sourceId, Long auditorId) {
		// auditorId is passed as given; no check is made here.
		return auditDetailDao.listUserAuditDetail(sourceTable, sourceId, auditorId);
	}

}
