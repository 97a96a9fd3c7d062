/*
 * Checks the arguments of the AffixInfo lookup and soft-delete before passing them to
 * AffixInfoDao. Both methods refuse a call where infoType and infoTable are empty and infoId is
 * null, because the DAO query would then match every attachment. In that case listing returns null
 * and deleting throws.
 */
package com.lorvotix.cloud.common.service.impl;

import com.lorvotix.cloud.common.entity.AffixInfo;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.repository.AffixInfoDao;
import com.lorvotix.cloud.common.service.AffixInfoService;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * AffixInfo服务层接口实现类
 */
@Service("AffixInfoService")
public class AffixInfoServiceImpl extends BaseServiceImpl<AffixInfo> implements AffixInfoService {
	@Resource(name = "AffixInfoDao")
	private AffixInfoDao affixInfoDao;

	/**
	 * 描述 : 查询相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	@Override
	public List<AffixInfo> listAffixInfo(String infoType, String infoTable, Long infoId) {
		if (StringsUtil.isEmpty(infoType) && StringsUtil.isEmpty(infoTable) && null == infoId) {
			// The caller gets null here instead of an empty list, so the result must be
			// null-checked.
			return null;
		}
		return affixInfoDao.listAffixInfo(infoType, infoTable, infoId);
	}
	/**
	 * 描述 : 删除相关表的附件信息列表
	 * @param infoType - 业务对象类型（每张表的主对象使用该表名作为类型值，扩展对象使用其它类型名称）
	 * @param infoTable - 所属表名
	 * @param infoId - 业务对象主键
	 */
	@Override
	public void deleteAffixInfo(String infoType, String infoTable, Long infoId) {
		if (StringsUtil.isEmpty(infoType) && StringsUtil.isEmpty(infoTable) && null == infoId) {
			// Without this check, the DAO's blank-means-any filters would set checkStatus '-1' on
			// every attachment.
			throw new ServiceException(ResultCode.PARAM_IS_BLANK, "至少指定一个参数值");
		}
		// Any one non-blank argument is enough to pass the check, e.g. only infoTable 'orders'
		// soft-deletes the attachments of every record in that table.
		affixInfoDao.deleteAffixInfo(infoType, infoTable, infoId);
	}

}
