package com.lorvotix.cloud.common.repository;

import com.lorvotix.cloud.common.entity.AuditFlow;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 描述：AuditFlow数据层代理接口
 */
public interface AuditFlowDao extends BaseDao<AuditFlow> {
	/**
	 * 描述 : 查询信息审批流程记录信息
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	public AuditFlow getAuditFlowByInfoId(String sourceTable, Long sourceId);

	/**
	 * 描述 : 根据来源信息删除审批流程数据
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	public int deleteAuditFlowBySource(String sourceTable, Long sourceId);
}
