/*
 * Keeps one AuditFlow per source record as the current state of its audit, and adds an AuditDetail
 * row for each audit step. insertNewAuditFlow creates the flow on first use, or overwrites its
 * auditors and result on later calls, then writes the step under the same flow id. The two delete
 * methods remove detail rows before the flow, because the details are found through the flow.
 */
package com.lorvotix.cloud.common.service.impl;

import com.lorvotix.cloud.common.entity.AuditDetail;
import com.lorvotix.cloud.common.entity.AuditFlow;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.repository.AuditDetailDao;
import com.lorvotix.cloud.common.repository.AuditFlowDao;
import com.lorvotix.cloud.common.service.AuditFlowService;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 描述：业务服务层接口实现类
 */
@Service("AuditFlowService")
public class AuditFlowServiceImpl extends BaseServiceImpl<AuditFlow> implements AuditFlowService {
	@Resource(name = "AuditFlowDao")
	private AuditFlowDao auditFlowDao;
	@Resource(name = "AuditDetailDao")
	private AuditDetailDao auditDetailDao;
	/**
	 * 描述 : 查询信息审批流程记录信息
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Override
	public AuditFlow getAuditFlowByInfoId(String sourceTable, Long sourceId) {
		return auditFlowDao.getAuditFlowByInfoId(sourceTable, sourceId);
	}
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
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void insertNewAuditFlow(String sourceTable, Long sourceId, Long currAuditorId,
			String currAuditorName, Long nextAuditorId, String auditStatus,
			String auditContent) {
		// sourceTable, currAuditorName and nextAuditorId are not checked. An empty sourceTable
		// makes the lookup match a flow from any table with this sourceId, so the step can end up
		// on that flow.
		if (sourceId == null || currAuditorId == null
				|| StringsUtil.isEmpty(auditStatus)
				|| StringsUtil.isEmpty(auditContent)) {
			throw new ServiceException(ResultCode.PARAM_IS_BLANK);
		}
		AuditFlow auditFlow = auditFlowDao.getAuditFlowByInfoId(sourceTable, sourceId);
		// A new id is drawn on every call, but only a new flow keeps it. For an existing flow it
		// is replaced by the stored id, so the new detail joins that flow.
		Long flowId =  IdWorker.getInstance().nextId();
		if (auditFlow == null) {
			auditFlow = new AuditFlow();
			auditFlow.setId(flowId);
			auditFlow.setSourceTable(sourceTable);
			auditFlow.setSourceId(sourceId);
			auditFlow.setCurrAuditor(currAuditorId);
			auditFlow.setNextAuditor(nextAuditorId);
			auditFlow.setFinalResult(auditStatus);
			auditFlow.setCreateTime(LocalDateTime.now());
		} else {
			flowId = auditFlow.getId();
			auditFlow.setCurrAuditor(currAuditorId);
			auditFlow.setNextAuditor(nextAuditorId);
			auditFlow.setFinalResult(auditStatus);
			auditFlow.setModifyTime(LocalDateTime.now());
		}
		AuditDetail auditDetail = new AuditDetail();
		auditDetail.setId(IdWorker.getInstance().nextId());
		auditDetail.setFlowId(flowId);
		auditDetail.setAuditorId(currAuditorId);
		auditDetail.setAuditorName(currAuditorName);
		auditDetail.setStatus(auditStatus);
		auditDetail.setContent(auditContent);
		// AuditDetailDao sorts by this createTime, newest first, so this row becomes the latest
		// audit returned for the source.
		auditDetail.setCreateTime(LocalDateTime.now());
		// Both writes run in this method's transaction, so an exception in either one rolls back
		// the other.
		auditFlowDao.update(auditFlow);
		auditDetailDao.insert(auditDetail);
	}
	/**
	 * 描述 : 根据相关表信息删除审批流程记录及审批历史列表
	 * @param sourceTable - 来源表名
	 * @param sourceId - 来源信息ID
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void deleteAuditFlowBySource(String sourceTable, Long sourceId) {
		if (null == sourceId) {
			throw new ServiceException(ResultCode.PARAM_IS_BLANK);
		}
		// Details must be deleted first: their delete finds the flows by this same source through
		// a subquery, which would match nothing once the flows were gone.
		auditDetailDao.deleteAuditDetailBySource(sourceTable, sourceId);
		auditFlowDao.deleteAuditFlowBySource(sourceTable, sourceId);
	}
	/**
	 * 描述 : 根据审批流程记录ID删除审批流程记录及审批历史列表
	 * @param flowId - 任务流程标识
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void deleteAuditFlowById(Long flowId) {
		if (null == flowId) {
			throw new ServiceException(ResultCode.PARAM_IS_BLANK);
		}
		// Details are removed before the flow so that no detail keeps a flowId pointing at a
		// deleted flow. Both deletes roll back together on failure.
		auditDetailDao.deleteAuditDetailByFlowId(flowId);
		auditFlowDao.delete(AuditFlow.class, flowId);
	}

}
