/*
 * Looks up and deletes the AuditFlow rows tied to a source table and record id. An empty
 * sourceTable matches flows in any table. The lookup returns at most one flow. Callers delete that
 * flow's AuditDetail rows before they delete flows by source.
 */
package com.lorvotix.cloud.common.repository.impl;

import com.lorvotix.cloud.common.entity.AuditFlow;
import com.lorvotix.cloud.common.repository.AuditFlowDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("AuditFlowDao")
public class AuditFlowDaoImpl extends BaseDaoImpl<AuditFlow> implements AuditFlowDao {
	/**
	 * 描述 : 查询信息审批流程记录信息
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Override
	public AuditFlow getAuditFlowByInfoId(String sourceTable, Long sourceId) {
		String hqlStr = "FROM AuditFlow WHERE (sourceTable = ?1 OR '' = ?1) AND sourceId = ?2";
		List<AuditFlow> flowList = findByHQL(hqlStr, sourceTable, sourceId);
		// If several flows match, for example when sourceTable is empty, the first row the query
		// returns is used, and no ORDER BY decides which one. Null means no flow exists for this
		// source.
		return flowList.size() > 0 ? flowList.get(0) : null;
	}

	/**
	 * 描述 : 根据来源信息删除审批流程数据
	 * @param sourceTable - 来源表名
	 * @param sourceId - 信息ID
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public int deleteAuditFlowBySource(String sourceTable, Long sourceId) {
		String hqlStr = "DELETE FROM AuditFlow WHERE (sourceTable = ?1 OR '' = ?1) AND sourceId = ?2";
		return execHQL(hqlStr, sourceTable, sourceId);
	}
}
