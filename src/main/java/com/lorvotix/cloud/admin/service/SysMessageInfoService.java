package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.dto.MessagePushDto;
import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * Message definition service over SysMessageInfo. Paging takes pageNum and pageSize as primitive
 * ints, so they cannot be null. Title, type and status narrow the page. pushMessage takes a
 * MessagePushDto, not a message id.
 */
public interface SysMessageInfoService extends BaseService<SysMessageInfo> {

    /**
     * 分页查询消息信息
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param type     消息类型
     * @param title    消息标题
     * @param status   消息状态
     * @return
     */
    QueryResult<SysMessageInfo> queryMessageInfoResult(int pageNum, int pageSize, String type, String title, String status);

    /**
     * 添加消息信息
     *
     * @param sysMessageInfo 消息信息实体
     * @return
     */
    SysMessageInfo insertMessageInfo(SysMessageInfo sysMessageInfo);

    /**
     * 编辑消息信息
     *
     * @param sysMessageInfo 消息信息实体
     * @return
     */
    SysMessageInfo updateMessageInfo(SysMessageInfo sysMessageInfo);

    /**
     * 删除消息信息
     *
     * @param messageInfoId 消息id
     */
    void deleteMessageInfo(Long messageInfoId);

    /**
     * 推送消息
     *
     * @param messagePush 消息推送
     */
    void pushMessage(MessagePushDto messagePush);
}
