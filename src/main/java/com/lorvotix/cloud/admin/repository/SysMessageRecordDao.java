package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION 消息记录
 **/
public interface SysMessageRecordDao extends BaseDao<SysMessageRecord> {
	/**
	 * 分页查询消息记录
	 * @param current
	 * @param size
	 * @param messageId
	 * @param receiverName
	 * @param readStatus
	 * @param deleteStatus
	 * @return
	 */
	QueryResult<SysMessageRecord> queryMessageRecordResult(int current, int size, Long messageId, String receiverName, String readStatus, String deleteStatus);

	/**
	 * 分页查询用户消息记录
	 * @param current
	 * @param size
	 * @param userId
	 * @param readStatus
	 * @param type
	 * @param title
	 * @return
	 */
	QueryResult<Map<String, Object>> queryUserMessageRecordResult(int current, int size, Long userId, String readStatus, String type, String title);

	/**
	 * 统计消息记录
	 * @param readStatus
	 * @param deleteStatus
	 * @return
	 */
	List<Map<String, Object>> countRecordMessage(String readStatus, String deleteStatus);

	/**
	 * 统计用户消息记录
	 * @param userId
	 * @param readStatus
	 * @param deleteStatus
	 * @return
	 */
	long countUserRecordMessage(Long userId, String readStatus, String deleteStatus);

	/**
	 * 已读消息记录
	 * @param recordIds
	 * @param userId
	 */
	void readMessageRecord(List<Long> recordIds, Long userId);

	/**
	 * 删除消息记录
	 * @param recordIds
	 * @param userId
	 */
	void deleteMessageRecord(List<Long> recordIds, Long userId);
}
