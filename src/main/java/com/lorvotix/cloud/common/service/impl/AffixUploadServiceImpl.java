/*
 * Checks the arguments and then changes AffixUpload status or deletes records through
 * AffixUploadDao. The single-record change loads the entity and writes it back only when the
 * status differs, setting modifyTime. The batch change passes the comma-separated id string to one
 * bulk update. The date-range delete checks only that the two dates are in order.
 */
package com.lorvotix.cloud.common.service.impl;

import com.lorvotix.cloud.common.entity.AffixUpload;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.repository.AffixUploadDao;
import com.lorvotix.cloud.common.service.AffixUploadService;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * AffixUpload服务层接口实现类
 */
@Service("AffixUploadService")
public class AffixUploadServiceImpl extends BaseServiceImpl<AffixUpload> implements AffixUploadService {
	@Resource(name = "AffixUploadDao")
	private AffixUploadDao affixUploadDao;
	/**
	 * 描述 : 更新上传记录的状态
	 * @param affixId - 附件上传记录标识编号
	 * @param status - 校验状态
	 */
	@Override
	public void updateAffixUploadStatus(Long affixId, String status) {
		if (affixId == null || StringsUtil.isEmpty(status)) {
			throw new ServiceException(ResultCode.PARAM_IS_BLANK); 
		}
		// A missing record is reported as RECORD_NOT_FOUND instead of silently changing nothing.
		AffixUpload affixUpload = affixUploadDao.findByPk(AffixUpload.class, affixId);
		if (affixUpload == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		// When the status is unchanged, no write happens and modifyTime keeps its old value.
		// status is non-empty at this point, so calling equals on it cannot fail on null.
		if (!status.equals(affixUpload.getStatus())) {
			affixUpload.setStatus(status);
			affixUpload.setModifyTime(LocalDateTime.now());
			affixUploadDao.update(affixUpload);
		}
	}
	/**
	 * 描述 : 根据附件上传记录ID，批量更新记录状态
	 * @param affixIds - 上传记录ID列表
	 * @param status - 更新状态 - 0,已上传未校验 1,校验通过 -1,校验未通过
	 */
	@Override
	public void updateAffixStatusByAffixIds(String affixIds, String status) {
		if (StringsUtil.isEmpty(affixIds) || StringsUtil.isEmpty(status)) {
			throw new ServiceException(ResultCode.PARAM_IS_BLANK);
		}
		// affixIds is passed unchanged and matched as whole comma-separated entries. With "12,34",
		// ids 12 and 34 match but 1 and 3 do not, and in "12, 34" the entry " 34" does not match
		// id 34.
		affixUploadDao.updateAffixStatusByAffixIds(affixIds, status);
	}
	/**
	 * 描述 : 删除指定日期范围内的记录
	 * @param startDate - 开始日期
	 * @param endDate - 结束日期
	 */
	@Override
	public void deleteAffixUpload(LocalDate startDate, LocalDate endDate) {
		// 任一日期为空时表示该端不设限
		if (startDate != null && endDate != null && endDate.isBefore(startDate)) {
			// Equal dates pass this check, but the DAO keeps createTime on or after the start and
			// before the end, so an equal pair deletes nothing. Only records still in status '0'
			// are deleted.
			throw new ServiceException(ResultCode.PARAM_ERROR, "结束日期应晚于开始日期");
		}
		affixUploadDao.deleteAffixUpload(startDate, endDate);
	}

}
