package com.lorvotix.cloud.common.service;

import com.lorvotix.cloud.common.entity.MsgSendHis;
import com.lorvotix.cloud.common.utils.QueryResult;

import java.time.LocalDate;

/**
 * 验证码发送接口类
 */
public interface MsgSendHisService {

	/**
	 * start and limit page the result; an empty receiverNo lists all receivers.
	 */
	public QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit, String receiverNo, LocalDate queryStartDate, LocalDate queryEndDate);
	
	/**
	 * 手机验证码接口
	 * @param mobile 用户账号
	 * @param validCode 图形验证码
	 * @param sessionKey 图形验证码key
	 * @param useFor 使用场景（VerifyCodeType）
	 */
	public void sendMobileCode(String mobile, String validCode, String sessionKey, String useFor, String paramGuid, String templateParamName);
	
	/**
	 * Sends straight to the given mobile number, with no captcha check; the mobile rules still
	 * apply.
	 */
	public void sendMobileCode(String mobileNumber, String useFor, String paramGuid, String templateParamName);

	/**
	 * Email验证码接口
	 * @param email 邮箱账号
	 * @param useFor 使用场景（VerifyCodeType）
	 * @param sendSubject 邮件主题及发送服务来源
	 */
	public void sendEmailCode(String email, String useFor, String sendSubject);
	
}
