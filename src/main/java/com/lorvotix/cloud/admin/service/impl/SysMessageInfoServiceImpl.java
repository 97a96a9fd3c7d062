package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.dto.MessagePushDto;
import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.enums.MessagePushStatusEnum;
import com.lorvotix.cloud.admin.repository.SysMessageInfoDao;
import com.lorvotix.cloud.admin.repository.SysMessageRecordDao;
import com.lorvotix.cloud.admin.repository.SysUsersDao;
import com.lorvotix.cloud.admin.service.SysMessageInfoService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("SysMessageInfoService")
public class SysMessageInfoServiceImpl extends BaseServiceImpl<SysMessageInfo> implements SysMessageInfoService {

    @Resource(name = "SysMessageInfoDao")
    private SysMessageInfoDao sysMessageInfoDao;

    @Resource(name = "SysMessageRecordDao")
    private SysMessageRecordDao sysMessageRecordDao;

    @Resource(name = "SysUsersDao")
    private SysUsersDao sysUsersDao;

    @Override
    public QueryResult<SysMessageInfo> queryMessageInfoResult(int start, int limit, String type, String title, String pushStatus) {
        return sysMessageInfoDao.queryMessageInfoResult(start, limit, type, title, pushStatus);
    }

    @Override
    public SysMessageInfo insertMessageInfo(SysMessageInfo sysMessageInfo) {
        sysMessageInfo.setId(IdWorker.getInstance().nextId());
        sysMessageInfo.setCreateTime(LocalDateTime.now());
        sysMessageInfo.setPushStatus(MessagePushStatusEnum.NOT_PUSHED.getValue());
        sysMessageInfoDao.insert(sysMessageInfo);
        return sysMessageInfo;
    }

    @Override
    public SysMessageInfo updateMessageInfo(SysMessageInfo sysMessageInfo) {
        sysMessageInfo.setModifyTime(LocalDateTime.now());
        sysMessageInfoDao.update(sysMessageInfo);
        return sysMessageInfo;
    }

    @Override
    public void deleteMessageInfo(Long id) {
        SysMessageInfo sysMessageInfo = sysMessageInfoDao.findByPk(SysMessageInfo.class, id);
        if (Objects.isNull(sysMessageInfo)) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        sysMessageInfoDao.delete(SysMessageInfo.class, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pushMessage(MessagePushDto messagePushDto) {
        SysMessageInfo messageInfo = sysMessageInfoDao.findByPk(SysMessageInfo.class, messagePushDto.getMessageId());
        if (Objects.isNull(messageInfo)) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        if (MessagePushStatusEnum.PUSHED.getValue().equals(messageInfo.getPushStatus())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "消息已完成推送");
        }
        if (CollectionUtils.isEmpty(messagePushDto.getReceiveUserList())) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, "请选择消息推送接收用户");
        }
        // 更新消息推送状态信息
        messageInfo.setPushTime(LocalDateTime.now());
        messageInfo.setPushStatus(MessagePushStatusEnum.PUSHED.getValue());
        messageInfo.setModifyUser(messagePushDto.getOperUser());
        messageInfo.setModifyTime(LocalDateTime.now());
        sysMessageInfoDao.update(messageInfo);
        // 生成消息推送接收记录
        List<SysUsers> usersList = sysUsersDao.listUserByIds(messagePushDto.getReceiveUserList());
        if (!CollectionUtils.isEmpty(usersList)) {
            List<SysMessageRecord> messageRecordsList = new ArrayList<>(usersList.size());
            for (SysUsers users : usersList) {
                SysMessageRecord messageRecord = new SysMessageRecord();
                messageRecord.setId(IdWorker.getInstance().nextId());
                messageRecord.setMessageId(messagePushDto.getMessageId());
                messageRecord.setReceiverId(users.getUserId());
                messageRecord.setReceiverName(users.getUserName());
                messageRecord.setReadStatus("0");
                messageRecord.setDeleteStatus("0");
                messageRecord.setCreateUser(messagePushDto.getOperUser());
                messageRecord.setCreateTime(LocalDateTime.now());
                messageRecordsList.add(messageRecord);
            }
            sysMessageRecordDao.batchInsert(messageRecordsList);
        }
    }

}
