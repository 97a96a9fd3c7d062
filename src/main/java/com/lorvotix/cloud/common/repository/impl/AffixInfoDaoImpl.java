/*
 * Reads and soft-deletes AffixInfo rows with HQL run through the inherited findByHQL and execHQL
 * helpers. Deleting never removes a row: it sets checkStatus to '-1', and both list queries leave
 * out that value, so a deleted attachment drops out of later lists. In the three-argument forms,
 * an empty infoType or infoTable, or a null infoId, removes the filter on that column.
 */
package com.lorvotix.cloud.common.repository.impl;

import com.lorvotix.cloud.common.entity.AffixInfo;
import com.lorvotix.cloud.common.repository.AffixInfoDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("AffixInfoDao")
public class AffixInfoDaoImpl extends BaseDaoImpl<AffixInfo> implements AffixInfoDao {

	/**
	 * 查询记录附件信息列表
	 * @param infoId - 业务对象主键
	 */
	@Override
	public List<AffixInfo> listAffixInfo(Long infoId) {
		String hqlStr = "FROM AffixInfo WHERE checkStatus != '-1' AND infoId = ?1";
		return findByHQL(hqlStr, infoId);
	}
	/**
	 * 描述 : 查询相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	@Override
	public List<AffixInfo> listAffixInfo(String infoType, String infoTable, Long infoId) {
		// Each filter is paired with an always-true test for a blank value, so ('', 'orders', 42)
		// matches rows of any infoType with infoTable 'orders' and infoId 42. If all three are
		// blank, every row that has not been soft-deleted matches.
		String hqlStr = "FROM AffixInfo WHERE checkStatus != '-1' "
				+ "AND (infoType = ?1 OR '' = ?1) "
				+ "AND (infoTable = ?2 OR '' = ?2) "
				+ "AND (infoId = ?3 OR ?3 IS NULL)";
		return findByHQL(hqlStr, infoType, infoTable, infoId);
	}
	/**
	 * 描述 : 删除记录附件信息列表
	 * @param infoId - 业务对象主键
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public int deleteAffixInfo(Long infoId) {
		String hqlStr = "UPDATE AffixInfo SET checkStatus = '-1' WHERE infoId = ?1";
		return execHQL(hqlStr, infoId);
	}
	/**
	 * 描述 : 删除相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public int deleteAffixInfo(String infoType, String infoTable, Long infoId) {
		// The blank rules are the same as in the list query, so an all-blank call marks every row
		// '-1'. The WHERE clause does not skip rows that are already '-1'.
		String hqlStr = "UPDATE AffixInfo SET checkStatus = '-1' "
				+ "WHERE (infoType = ?1 OR '' = ?1) "
				+ "AND (infoTable = ?2 OR '' = ?2) "
				+ "AND (infoId = ?3 OR ?3 IS NULL)";
		return execHQL(hqlStr, infoType, infoTable, infoId);
	}
}
