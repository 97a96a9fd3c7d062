/*
 * Queries and deletes AuditDetail rows, each of which is tied to an AuditFlow through flowId.
 * Lookups by source table and id join AuditFlow to reach the flow first. Lists are sorted newest
 * first by createTime, and the service layer relies on this when it takes the first entry as the
 * latest audit. An empty sourceTable removes the table filter, but sourceId must always match.
 */
package com.lorvotix.cloud.common.repository.impl;

import com.lorvotix.cloud.common.entity.AuditDetail;
import com.lorvotix.cloud.common.repository.AuditDetailDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("AuditDetailDao")
public class AuditDetailDaoImpl extends BaseDaoImpl<AuditDetail> implements AuditDetailDao {
	/**
	 * 描述 : 查询信息的所有审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Override
	public List<AuditDetail> listAllAuditDetail(String sourceTable, Long sourceId) {
		// This is an inner join, so a detail whose flowId has no AuditFlow row is never returned.
		// When sourceTable is '', flows from every table with this sourceId match, so their
		// details can be mixed together.
		String hqlStr = "SELECT T1 FROM AuditDetail T1, AuditFlow T2 WHERE T1.flowId = T2.id "
				+ "AND (T2.sourceTable = ?1 OR '' = ?1) "
				+ " AND T2.sourceId = ?2 ORDER BY T1.createTime DESC ";
		return findByHQL(hqlStr, sourceTable, sourceId);
	}
	/**
	 * 描述 : 查询用户的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 * @param auditorId - 审批人ID
	 */
	@Override
	public List<AuditDetail> listUserAuditDetail(String sourceTable, Long sourceId, Long auditorId) {
		// Uses the same join as listAllAuditDetail, limited to the details written by auditorId.
		String hqlStr = "SELECT T1 FROM AuditDetail T1, AuditFlow T2 WHERE T1.flowId = T2.id "
				+ "AND (T2.sourceTable = ?1 OR '' = ?1) "
				+ " AND T2.sourceId = ?2 AND T1.auditorId = ?3 ORDER BY T1.createTime DESC ";
		return findByHQL(hqlStr, sourceTable, sourceId, auditorId);
	}
	/**
	 * 描述 : 删除指定信息的审批记录
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public int deleteAuditDetailBySource(String sourceTable, Long sourceId) {
		// A bulk HQL delete cannot join, so the subquery selects the flows. This must run before
		// those flows are deleted, or the subquery finds nothing and the details are left behind.
		String hqlStr = "DELETE FROM AuditDetail WHERE flowId IN ( "
				+ "SELECT id FROM AuditFlow WHERE (sourceTable = ?1 OR '' = ?1) AND sourceId = ?2)";
		return execHQL(hqlStr, sourceTable, sourceId);
	}
	/**
	 * 描述 : 删除指定流程记录的审批记录
	 * @param flowId - 流程记录ID
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public int deleteAuditDetailByFlowId(Long flowId) {
		String hqlStr = "DELETE FROM AuditDetail WHERE flowId = ?1";
		return execHQL(hqlStr, flowId);
	}

}
