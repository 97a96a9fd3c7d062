package com.lorvotix.cloud.admin.service.impl;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.admin.repository.SysMessageInfoDao;
import com.lorvotix.cloud.admin.repository.SysMessageRecordDao;
import com.lorvotix.cloud.admin.service.SysMessageRecordService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.UUIDUtil;
import com.lorvotix.cloud.security.utils.SseEmitterUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("SysMessageRecordService")
public class SysMessageRecordServiceImpl extends BaseServiceImpl<SysMessageRecord> implements SysMessageRecordService {
    
    private static final Logger log = LoggerFactory.getLogger(SysMessageRecordServiceImpl.class);
    @Resource(name = "SysMessageRecordDao")
    private SysMessageRecordDao sysMessageRecordDao;
    @Resource(name = "SysMessageInfoDao")
    private SysMessageInfoDao sysMessageInfoDao;

    @Override
    public QueryResult<SysMessageRecord> queryMessageRecordResult(int start, int limit, Long messageId, String receiverName, String readStatus, String deleteStatus) {
        return sysMessageRecordDao.queryMessageRecordResult(start, limit, messageId, receiverName, readStatus, deleteStatus);
    }

    @Override
    public QueryResult<Map<String, Object>> queryUserMessageRecordResult(int start, int limit, Long receiverId, String readStatus, String type, String title) {
        return sysMessageRecordDao.queryUserMessageRecordResult(start, limit, receiverId, readStatus, type, title);
    }

    @Override
    public SysMessageRecord getMessageRecord(Long recordId) {
        SysMessageRecord messageRecord = sysMessageRecordDao.findByPk(SysMessageRecord.class, recordId);
        if (Objects.isNull(messageRecord)) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        SysMessageInfo messageInfo = sysMessageInfoDao.findByPk(SysMessageInfo.class, messageRecord.getMessageId());
        if (Objects.isNull(messageInfo)) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        messageRecord.setType(messageInfo.getType());
        messageRecord.setTitle(messageInfo.getTitle());
        messageRecord.setContent(messageInfo.getContent());
        return messageRecord;
    }

    @Override
    public void statisticsPushUnreadMessage() {
        List<Map<String, Object>> statisticsList = sysMessageRecordDao.countRecordMessage("0", "0");
        if (!statisticsList.isEmpty()) {
            SseEmitterUtil.getIds().forEach(userId -> {
                for (Map<String, Object> userMap : statisticsList) {
                    if (String.valueOf(userId).equals(userMap.get("receiver_id"))) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("unread", userMap.get("count"));
                        SseEmitterUtil.sendMessage(userId, "notice", UUIDUtil.getUUID(), jsonObject.toJSONString());
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void statisticsPushUnreadMessage(Long userId) {
        long count = sysMessageRecordDao.countUserRecordMessage(userId, "0", "0");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unread", count);
        SseEmitterUtil.sendMessage(userId, "notice", UUIDUtil.getUUID(), jsonObject.toJSONString());
    }

    @Override
    public void readMessageRecord(List<Long> ids, Long userId) {
        sysMessageRecordDao.readMessageRecord(ids, userId);
        this.statisticsPushUnreadMessage(userId);
    }

    @Override
    public void deleteMessageRecord(List<Long> ids, Long userId) {
        sysMessageRecordDao.deleteMessageRecord(ids, userId);
        this.statisticsPushUnreadMessage(userId);
    }

}
