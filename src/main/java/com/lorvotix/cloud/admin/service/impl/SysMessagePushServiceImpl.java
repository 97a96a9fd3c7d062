package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.admin.service.SysMessagePushService;

import org.springframework.stereotype.Service;

@Service("SysMessagePushService")
public class SysMessagePushServiceImpl implements SysMessagePushService {

    @Override
    public Boolean handleMessagePush(SysMessageRecord messageRecord) {

        return true;
    }

    @Override
    public Boolean handleMessagePush(String receiver, SysMessageInfo messageInfo) {

        return true;
    }

    @Override
    public Boolean handleMessagePush(String receiver, String pushChannel, String messageType, String messageTitle, String messageContent) {

        return true;
    }

}
