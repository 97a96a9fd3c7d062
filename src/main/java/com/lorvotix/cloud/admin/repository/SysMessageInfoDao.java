package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * @DESCRIPTION 消息信息
 **/

public interface SysMessageInfoDao extends BaseDao<SysMessageInfo> {
	/**
	 * 分页查询消息信息
	 * @param current
	 * @param size
	 * @param type
	 * @param title
	 * @param status
	 * @return
	 */
	QueryResult<SysMessageInfo> queryMessageInfoResult(int current, int size, String type, String title, String status);
}
