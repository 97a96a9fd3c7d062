package com.lorvotix.cloud.common.service;

import com.lorvotix.cloud.common.entity.AffixInfo;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * AffixInfo服务层接口
 */
public interface AffixInfoService extends BaseService<AffixInfo> {
	/**
	 * 描述 : 查询相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	public List<AffixInfo> listAffixInfo(String infoType, String infoTable, Long infoId);
	/**
	 * 描述 : 删除相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	public void deleteAffixInfo(String infoType, String infoTable, Long infoId);
}
