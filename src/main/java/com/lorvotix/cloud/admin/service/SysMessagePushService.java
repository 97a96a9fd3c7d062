package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.admin.entity.SysMessageRecord;

/**
 * Standalone push service, not a BaseService. The overloads take a stored record, a message info
 * with a mode, or raw fields. Each returns a boxed Boolean.
 */
public interface SysMessagePushService {

    /**
     * 消息推送
     *
     * @param messageRecord 消息记录
     * @return
     */
    Boolean handleMessagePush(SysMessageRecord messageRecord);

    /**
     * 消息推送
     *
     * @param mode        推送渠道
     * @param messageInfo 消息信息
     * @return
     */
    Boolean handleMessagePush(String mode, SysMessageInfo messageInfo);

    /**
     * 消息推送
     *
     * @param mode    推送渠道
     * @param title   消息标题
     * @param content 消息内容
     * @param logo    消息logo
     * @param picture 消息图片
     * @return
     */
    Boolean handleMessagePush(String mode, String title, String content, String logo, String picture);
}
