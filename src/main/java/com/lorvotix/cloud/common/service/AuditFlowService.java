package com.lorvotix.cloud.common.service;

import com.lorvotix.cloud.common.entity.AuditFlow;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * 描述：业务服务层接口
 */
public interface AuditFlowService extends BaseService<AuditFlow> {
	/**
	 * 描述 : 查询信息审批流程记录信息
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	public AuditFlow getAuditFlowByInfoId(String sourceTable, Long sourceId);
	/**
	 * 描述 : 新增审批流程记录信息
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 * @param currAuditorId - 当前审批人ID
	 * @param currAuditorName - 当前审批人姓名
	 * @param nextAuditorId - 下级审批人ID
	 * @param auditStatus - 审批结果状态 - P 申请中 F 审批失败 S 审批通过
	 * @param auditContent - 审批意见
	 */
	public void insertNewAuditFlow(String sourceTable,Long sourceId,Long currAuditorId,String currAuditorName,Long nextAuditorId,String auditStatus,String auditContent);
	/**
	 * 描述 : 根据相关表信息删除审批流程记录及审批历史列表
	 * @param sourceTable - 来源表名
	 * @param sourceId - 来源信息ID
	 */
	public void deleteAuditFlowBySource(String sourceTable, Long sourceId);
	/**
	 * 描述 : 根据审批流程记录ID删除审批流程记录及审批历史列表
	 * @param flowId - 任务流程标识
	 */
	public void deleteAuditFlowById(Long flowId);
}
