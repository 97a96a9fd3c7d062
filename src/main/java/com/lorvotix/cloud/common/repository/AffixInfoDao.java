package com.lorvotix.cloud.common.repository;

import com.lorvotix.cloud.common.entity.AffixInfo;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * Deletion here is soft: the implementation sets checkStatus to '-1', and both list methods skip
 * such rows, so deleted attachments stay stored.
 */
public interface AffixInfoDao extends BaseDao<AffixInfo> {
	/**
	 * 查询记录附件信息列表
	 * @param infoId - 业务对象主键
	 */
	public List<AffixInfo> listAffixInfo(Long infoId);
	/**
	 * 描述 : 查询相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	public List<AffixInfo> listAffixInfo(String infoType, String infoTable, Long infoId);
	/**
	 * 描述 : 删除记录附件信息列表
	 * @param infoId - 业务对象主键
	 */
	public int deleteAffixInfo(Long infoId);
	/**
	 * 描述 : 删除相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	public int deleteAffixInfo(String infoType, String infoTable, Long infoId);
}
