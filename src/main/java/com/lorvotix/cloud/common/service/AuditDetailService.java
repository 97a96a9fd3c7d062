package com.lorvotix.cloud.common.service;

import com.lorvotix.cloud.common.entity.AuditDetail;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * 描述：业务服务层接口
 */
public interface AuditDetailService extends BaseService<AuditDetail> {
	/**
	 * 描述 : 查询信息最新的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	public AuditDetail getNewAuditDetail(String sourceTable, Long sourceId);
	/**
	 * 描述 : 查询信息的所有审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	public List<AuditDetail> listAllAuditDetail(String sourceTable, Long sourceId);
	/**
	 * 描述 : 查询用户的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 * @param auditorId - 审批人ID
	 */
	public List<AuditDetail> listUserAuditDetail(String sourceTable, Long sourceId, Long auditorId);
}
