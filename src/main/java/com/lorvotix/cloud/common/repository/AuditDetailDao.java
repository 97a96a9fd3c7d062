package com.lorvotix.cloud.common.repository;

import com.lorvotix.cloud.common.entity.AuditDetail;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 描述：AuditDetail数据层代理接口
 */
public interface AuditDetailDao extends BaseDao<AuditDetail> {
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
	/**
	 * 描述 : 删除指定信息的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	public int deleteAuditDetailBySource(String sourceTable, Long sourceId);
	/**
	 * 描述 : 删除指定流程记录的审批记录
	 * @param flowId - 流程记录ID
	 */
	public int deleteAuditDetailByFlowId(Long flowId);
}
