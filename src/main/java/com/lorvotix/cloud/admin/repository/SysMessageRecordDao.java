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
	 * @param userId
	 * @param title
	 * @param type
	 * @param isRead
	 * @return
	 */
	QueryResult<SysMessageRecord> queryMessageRecordResult(int current, int size, Long userId, String title, String type, String isRead);

	/**
	 * 分页查询用户消息记录
	 * @param current
	 * @param size
	 * @param userId
	 * @param title
	 * @param type
	 * @param isRead
	 * @return
	 */
	QueryResult<Map<String, Object>> queryUserMessageRecordResult(int current, int size, Long userId, String title, String type, String isRead);

	/**
	 * 统计消息记录
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	List<Map<String, Object>> countRecordMessage(String startTime, String endTime);

	/**
	 * 统计用户消息记录
	 * @param userId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	long countUserRecordMessage(Long userId, String startTime, String endTime);

	/**
	 * 已读消息记录
	 * @param messageIds
	 * @param userId
	 */
	void readMessageRecord(List<Long> messageIds, Long userId);

	/**
	 * 删除消息记录
	 * @param messageIds
	 * @param userId
	 */
	void deleteMessageRecord(List<Long> messageIds, Long userId);
}
