package com.lorvotix.cloud.monitor.msghis.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.msghis.entity.MsgSendHis;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.Date;

public interface MsgSendHisService extends BaseService<MsgSendHis> {

    /**
     * The controller passes the row offset (pageNo - 1) * pageSize as start, and empty strings for mobile or useFor when the
     * request omits them.
     */
    QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit,
                                                  String mobile, String useFor, Date queryStartDate, Date queryEndDate);

    /** 发送短信，并记录短信日志 */
    void sendMobileCode(String userName, String captcha, String checkKey, String mobileNumber, String useFor, String templateParamGuid, String templateParamName);

    /** 发送短信，并记录短信日志 */
    void sendMobileCode(String mobileNumber, String useFor, String templateParamGuid, String templateParamName);

    /** 发送邮件，并记录邮件日志 */
    void sendEmailCode(String emailNumber, String useFor, String guid);

}
