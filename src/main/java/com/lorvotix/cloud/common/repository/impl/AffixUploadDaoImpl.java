package com.lorvotix.cloud.common.repository.impl;

import com.lorvotix.cloud.common.entity.AffixUpload;
import com.lorvotix.cloud.common.repository.AffixUploadDao;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("AffixUploadDao")
public class AffixUploadDaoImpl extends BaseDaoImpl<AffixUpload> implements AffixUploadDao {
	/**
	 * 描述 : 根据附件上传记录ID，批量更新记录状态
	 * @param affixIds - 上传记录ID列表
	 * @param status - 更新状态 - 0,已上传未校验 1,校验通过 -1,校验未通过
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public int updateAffixStatusByAffixIds(String affixIds, String status) {
		// A row matches when its id is a whole entry of the comma-separated affixIds.
		String sqlStr = "UPDATE AffixUpload SET status = ?1, modifyTime=NOW(), "
				+ "remark=CONCAT(NOW(), '批量校验更新') "
				+ " WHERE LOCATE(CONCAT(',', str(id), ','), CONCAT(',', ?2, ',')) > 0";
		return execHQL(sqlStr, status, affixIds);
	}
	/**
	 * 描述 : 删除指定日期范围内的记录
	 * @param startDate - 开始日期
	 * @param endDate - 结束日期
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void deleteAffixUpload(LocalDate startDate, LocalDate endDate) {
		// Only status '0' rows (uploaded, not checked) are removed. A null bound leaves that end
		// open, and endDate is exclusive.
		String sqlStr = "DELETE FROM AffixUpload WHERE status = '0' "
				+ "AND (cast(createTime as LocalDate) >= ?1 OR ?1 IS NULL) AND (cast(createTime as LocalDate) < ?2 OR ?2 IS NULL)";
		execHQL(sqlStr, startDate, endDate);
	}
	/**
	 * 描述 : 更新上传记录的状态
	 * @param affixId - 附件上传记录ID
	 * @param status - 校验状态 - 0,已上传未校验 1,校验通过 -1,校验未通过
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void updateAffixUploadStatus(Long affixId, String status) {
		String sqlStr = "UPDATE AffixUpload SET status = ?1 WHERE id = ?2";
		execHQL(sqlStr, status, affixId);
	}
	/**
	 * 描述 : 获取最大排序号的记录
	 */
	@Override
	public AffixUpload getMaxOrderNoAffixUpload() {
		String hqlStr = "FROM AffixUpload ORDER BY orderNo DESC";
		// Only the top row by orderNo is fetched; null when the table is empty.
		List<AffixUpload> list = findByHQL(0, 1, hqlStr);
		return list.size() > 0 ? list.get(0) : null;
	}

}
