/*
 * Sends one-time verification codes by SMS or email. The captcha overload checks the image captcha
 * held through RedisUtil and resolves the account to the user's mobile login. It then hands off to
 * the four-argument overload, which applies the checkMobile rules, sends the code by Aliyun SMS,
 * writes a MsgSendHis row and stores a VerifyTmp record. The email path checks the address, builds
 * an HTML body, mails it and stores a VerifyTmp record. The VerifyTmp time drives the 60-second
 * resend interval, and the MsgSendHis rows drive the daily SMS cap. Records are written only after
 * a send succeeds, so a failed send leaves the earlier interval state unchanged.
 */
package com.lorvotix.cloud.common.service.impl;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.repository.SysParamsDao;
import com.lorvotix.cloud.admin.repository.SysUserLoginDao;
import com.lorvotix.cloud.common.entity.MsgSendHis;
import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.repository.MsgSendHisDao;
import com.lorvotix.cloud.common.repository.VerifyTmpDao;
import com.lorvotix.cloud.common.service.MsgSendHisService;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.MD5Util;
import com.lorvotix.cloud.common.utils.MailUtil;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.RedisUtil;
import com.lorvotix.cloud.common.utils.SMSUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("MsgSendHisService")
public class MsgSendHisServiceImpl implements MsgSendHisService {
	
	@Resource(name = "SysUserLoginDao")
	private SysUserLoginDao userLoginDao;
	
	@Resource(name = "SysParamsDao")
    private SysParamsDao paramsDao;
	
	@Resource(name = "VerifyTmpDao")
	private VerifyTmpDao verifyTmpDao;
	
	@Resource(name = "MsgSendHisDao")
	private MsgSendHisDao msgSendHisDao;

	/**
	 * Holds captcha answers under a key derived from the answer and the caller's checkKey.
	 */
	@Resource
    private RedisUtil redisUtil;
	
	// 两次获取验证码的最小间隔（秒）
	private static final int VALID_SECONDS = 60;

	// 同一账号同一场景每日最大发送次数
	private static final int VALID_NUM = 10;
	
	@Override
	public QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit, String receiverNo, LocalDate queryStartDate, LocalDate queryEndDate) {
		return msgSendHisDao.queryMsgSendHisResult(start, limit, receiverNo, queryStartDate, queryEndDate);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void sendMobileCode(String userName, String captcha, String checkKey, String useFor, String paramGuid, String templateParamName) {
		//查询redis中图像验证码的内容
		String lowerCaseCaptcha = captcha.toLowerCase();
        // The captcha is lowercased before hashing and comparing, so the check ignores case. The
        // key is the MD5 of the lowercased captcha followed by checkKey. A null captcha fails on
        // toLowerCase before any lookup.
        String realKey = MD5Util.MD5Encode(lowerCaseCaptcha + checkKey, "utf-8");
		Object checkCode = redisUtil.get(realKey);
		// A wrong captcha yields a different key, so the lookup returns nothing or a value that
		// doesn't match, and either case is rejected.
		if (!lowerCaseCaptcha.equals(checkCode)) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码错误");
		}
		//验证码匹配后即删除，一个验证码只能用一次
		redisUtil.deleteObject(realKey);
		
		//判断是否登录类型
		SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(userName);
		if (userLogin == null) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "用户不存在");
		}
		// An account that is not itself a mobile login, such as an email login, is swapped for the
		// same user's mobile login. The SMS always goes to that mobile login account, not to
		// userName.
		if (!userLogin.getLoginType().equals(UserLoginType.Mobile.getValue())) {
			userLogin = userLoginDao.getUserLoginByUserIdForAccountType(userLogin.getUserId(), UserLoginType.Mobile.getValue());
			if (userLogin == null) {
				// The mobile_unbind flag goes out with the exception so that callers can tell a
				// missing mobile binding apart from other failures.
				Map<String, Object> result = new HashMap<String, Object>(1);
				result.put("mobile_unbind", true);
				throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "用户未绑定手机号", result);
			}
		}
		sendMobileCode(userLogin.getLoginAccount(), useFor, paramGuid, templateParamName);
		
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void sendMobileCode(String mobileNumber, String useFor, String paramGuid, String templateParamName) {
		checkMobile(mobileNumber, useFor);
		// The SMS code and the email code are both six characters long but pass different mode
		// arguments to getRandomCode.
		String smsCode = StringsUtil.getRandomCode(6, "2");

		sendAliyunSms(mobileNumber, smsCode, paramGuid, templateParamName);

		//记录发送短信信息
		LocalDateTime nowTime = LocalDateTime.now();
		MsgSendHis msgSendHis = new MsgSendHis();
		// IdWorker supplies the primary key of the history row. Each row later counts toward
		// checkMobile's daily cap for this number and use.
		msgSendHis.setHisId(IdWorker.getInstance().nextId());
		msgSendHis.setUseFor(useFor);
		msgSendHis.setReceiverNo(mobileNumber);
		msgSendHis.setContent(smsCode);
		msgSendHis.setSendTime(nowTime);
		msgSendHisDao.insert(msgSendHis);
		
		// The record uses the same timestamp as the history row and is keyed by number and use, so
		// each pair holds one record. Its time is what the next interval check reads.
		verifyTmpDao.update(new VerifyTmp(mobileNumber, useFor, smsCode, nowTime));
	}
	
	@Override
	public void sendEmailCode(String emailNumber, String useFor, String sendSubject) {
		// Email sends apply only the format, account and interval checks; no history row is
		// written, so no daily count exists for email.
		checkEmail(emailNumber, useFor);
		String emailCode = StringsUtil.getRandomCode(6, "0");
		String sendEmailContent = getEmailContent(emailNumber, emailCode, sendSubject);
		
		sendEmail(emailNumber, sendSubject, sendEmailContent);
		
		
		LocalDateTime nowTime = LocalDateTime.now();
		verifyTmpDao.update(new VerifyTmp(emailNumber, useFor, emailCode, nowTime));
	}
	
	private void checkEmail(String emailNumber, String useFor) {
		if (!VerifyUtil.isEmail(emailNumber)) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "邮箱格式有误");
		}
		
		SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(emailNumber);
		// Binding needs an address no login uses yet, and ResetPassword needs one that exists.
		// Other uses skip both checks.
		if (VerifyCodeType.Binding.getValue().equals(useFor) && userLogin != null) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前邮箱已被使用，请更换邮箱");
		}
		
		if (VerifyCodeType.ResetPassword.getValue().equals(useFor) && userLogin == null) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前邮箱尚未绑定，请先进行绑定");
		}
		//判断邮件验证码请求时长
		VerifyTmp verifyTemp = verifyTmpDao.findByPk(new VerifyTmpPk(emailNumber, useFor));
		if(null != verifyTemp){
			// The gap in seconds between now and the stored send time is compared with
			// VALID_SECONDS. For example, a gap of 45 is under 60 and is rejected, while 60
			// passes.
			long sendTime = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), verifyTemp.getInputDatetime(), ChronoUnit.SECONDS);
			if(sendTime < VALID_SECONDS){
				throw new ServiceException(ResultCode.EMAIL_SEND_FAILD_FOR_CLIENT, "获取验证码过于频繁，请稍等片刻！");
			}
		}
	}
	
	/**
	 * Places the recipient address and the code in the HTML body, with sendSource in brackets in
	 * the footer. The ten-minute validity appears only as text; this class stores nothing but the
	 * send time.
	 */
	private String getEmailContent(String emailNumber, String validateCode, String sendSource){
		return "<html><body>亲爱的 " + emailNumber + "：<br />您好！您的验证码为：<br/><br/>"
				+ "<p style='font-size:36px;text-indent:2em'>"+validateCode+"</p><br/>您的验证码10分钟内有效，为了保证您的帐户安全，请勿向任何人提供此验证码！<hr style='margin-left: initial;width: 100%; border:1px dashed #987cb9'>"
				+ "<p style='color: #999;font-size: 14px;margin-top:10px;margin-bottom:40px'> ["+sendSource+"] 本邮件由系统自动发送，请勿直接回复！</p></body></html>";
	}
	
	private void sendEmail(String toMail, String subject, String content) {
		MailUtil mailUtil = new MailUtil();
		mailUtil.setToEmails(toMail);
		mailUtil.setSubject(subject);
		mailUtil.setContent(content);
		try {
			// Any failure is rethrown as EMAIL_SEND_FAILD_FOR_SERVER with the original message,
			// which aborts sendEmailCode before the VerifyTmp record is written.
			mailUtil.sendEmail();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(ResultCode.EMAIL_SEND_FAILD_FOR_SERVER, e.getMessage());
		}
	}
	
	/**
	 * 发送短信前的验证
	 */
	private void checkMobile(String mobileNumber, String useFor){
		//规则1、验证手机号格式是否正确
		if(!VerifyUtil.isMobile(mobileNumber)){
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "手机号码格式错误");
		}

		//规则2、判断手机号码是否被注册/绑定
		if(VerifyCodeType.Regist.getValue().equals(useFor) || VerifyCodeType.Binding.getValue().equals(useFor)){
			SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
			if(userLogin != null){
				throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前手机号码已被使用，请更换手机号");
			}
		}
		
		if(VerifyCodeType.ResetPassword.getValue().equals(useFor) || VerifyCodeType.Authorization.getValue().equals(useFor)){
			SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
			if(userLogin == null){
				throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前手机号码尚未绑定，请先进行绑定");
			}
		}

		//规则3、判断短信发放周期是否符合要求

		VerifyTmp verifyTemp = verifyTmpDao.findByPk(new VerifyTmpPk(mobileNumber, useFor));
		if (null != verifyTemp) {
			// Same interval rule as for email, but reported as MSGSERVER_INTERFACE_CALL_ABNORMAL.
			// A gap of 59 seconds is rejected and 60 passes.
			long sendTime = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), verifyTemp.getInputDatetime(), ChronoUnit.SECONDS);
			if(sendTime < VALID_SECONDS){
				throw new ServiceException(ResultCode.MSGSERVER_INTERFACE_CALL_ABNORMAL, "获取验证码过于频繁，请稍等片刻");
			}
		}

		//规则4、判断短信发送是否上限（登录除外）
		if(!VerifyCodeType.Login.getValue().equals(useFor)){
			// Counts today's history rows for this number and use; the day string must match the
			// query's year-month-day layout. With 10 sends already recorded, the next request sees
			// 10 >= VALID_NUM and is refused. Login requests skip this cap.
			long sendCount = msgSendHisDao.countSendTimesTheDay(LocalDateUtil.getLocalDateStr(), mobileNumber, useFor);
			if(sendCount >= VALID_NUM){
				throw new ServiceException(ResultCode.MSGSERVER_INTERFACE_CALL_ABNORMAL, "获取验证码次数已超出本日最大限制");
			}
		}
	}

	/**
	 * 阿里云发送短信
	 * @param mobileNumber 手机号
	 * @param smsCode 短信验证码
	 */
	private void sendAliyunSms(String mobileNumber, String smsCode, String paramGuid, String templateParamName) {
		String msgSignName = "";
		String msgTemplateName = "";

		//获取短信签名
		SysParams queryParams = paramsDao.getParamByKey(paramGuid, "platform.msg.sign");
		// A missing sign or template parameter leaves an empty string, and the send is still
		// attempted with it.
		if(null != queryParams){
			msgSignName = queryParams.getParamValue();
		}
		
		//获取短信模版
		queryParams = paramsDao.getParamByKey(paramGuid, templateParamName);
		if(null != queryParams){
			msgTemplateName = queryParams.getParamValue();
		}
		
		//将验证码填入模板
		Map<String, String> paramsMap = new HashMap<String, String>(1);
		paramsMap.put("code", smsCode);
		// The number is parsed as a long, which relies on checkMobile having validated its format
		// first; a non-numeric value would throw NumberFormatException. An errorMsg entry in the
		// result means failure, and its text becomes the exception message.
		Map<String, String> sendResult = SMSUtil.sendMessageByAliYun(msgSignName, Long.valueOf(mobileNumber), msgTemplateName, paramsMap);
		if(sendResult.containsKey("errorMsg")){
			throw new ServiceException(ResultCode.MSGSERVER_INTERFACE_CALL_ABNORMAL, sendResult.get("errorMsg"));
		}
	}

}
