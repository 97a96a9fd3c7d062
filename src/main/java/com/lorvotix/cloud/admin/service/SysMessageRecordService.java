package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * Per-user message record service. Paging comes in two forms: one returns SysMessageRecord
 * entities, the other untyped maps for the user view. statisticsPushUnreadMessage has one overload
 * with no argument and one taking a single userId. readMessageRecord and deleteMessageRecord take
 * a list of record ids together with the userId.
 */
public interface SysMessageRecordService extends BaseService<SysMessageRecord> {

    /**
     * 分页查询消息记录
     *
     * @param pageNum    页码
     * @param pageSize   每页条数
     * @param messageId    消息id
     * @param receiverName 接收人名称
     * @param readStatus   阅读状态
     * @param deleteStatus 删除状态
     * @return
     */
    QueryResult<SysMessageRecord> queryMessageRecordResult(int pageNum, int pageSize, Long messageId, String receiverName, String readStatus, String deleteStatus);

    /**
     * 分页查询用户消息记录
     *
     * @param pageNum    页码
     * @param pageSize   每页条数
     * @param receiverId 用户id
     * @param readStatus 阅读状态
     * @param type       消息类型
     * @param title      消息标题
     * @return
     */
    QueryResult<Map<String, Object>> queryUserMessageRecordResult(int pageNum, int pageSize, Long receiverId, String readStatus, String type, String title);

    /**
     * 查询消息记录
     *
     * @param recordId 消息记录id
     * @return
     */
    SysMessageRecord getMessageRecord(Long recordId);

    /**
     * 统计推送用户未读消息
     */
    void statisticsPushUnreadMessage();

    /**
     * 统计推送用户未读消息
     *
     * @param userId
     */
    void statisticsPushUnreadMessage(Long userId);

    /**
     * 阅读消息
     *
     * @param recordIds 消息记录id
     * @param userId    用户id
     */
    void readMessageRecord(List<Long> recordIds, Long userId);

    /**
     * 删除消息记录
     *
     * @param recordIds 消息记录id
     * @param userId    用户id
     */
    void deleteMessageRecord(List<Long> recordIds, Long userId);
}
