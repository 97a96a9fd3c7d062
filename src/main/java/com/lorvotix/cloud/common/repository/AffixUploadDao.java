package com.lorvotix.cloud.common.repository;

import com.lorvotix.cloud.common.entity.AffixUpload;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.time.LocalDate;

/**
 * AffixUpload数据层代理接口
 */
public interface AffixUploadDao extends BaseDao<AffixUpload> {
	/**
	 * 描述 : 根据附件上传记录ID，批量更新记录状态
	 * @param affixIds - 上传记录ID列表
	 * @param status - 更新状态 - 0,已上传未校验 1,校验通过 -1,校验未通过
	 */
	public int updateAffixStatusByAffixIds(String affixIds, String status);
	/**
	 * 描述 : 删除指定日期范围内的记录
	 * @param startDate - 开始日期
	 * @param endDate - 结束日期
	 */
	public void deleteAffixUpload(LocalDate startDate, LocalDate endDate);
	/**
	 * 描述 : 更新上传记录的状态
	 * @param affixId - 附件上传记录ID
	 * @param status - 校验状态 - 0,已上传未校验 1,校验通过 -1,校验未通过
	 */
	public void updateAffixUploadStatus(Long affixId, String status);
	/**
	 * 描述 : 获取最大排序号的记录
	 */
	public AffixUpload getMaxOrderNoAffixUpload();
}
