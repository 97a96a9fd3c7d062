/*
 * Issues one-time verification codes by SMS or by email and records each issue so that later
 * requests can be throttled. The captcha-gated SMS path checks a single-use captcha held in Redis
 * and resolves the account's mobile login, then hands the number to the plain SMS path. The plain
 * SMS path runs checkMobile, generates a code, sends it through Aliyun using a signature and
 * template read from SysParams, then writes a MsgSendHis row and a VerifyTmp entry. The email path
 * does the same with checkEmail and MailUtil, but writes no history row. Every check reads
 * VerifyTmp before the new code's timestamp is written.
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
import com.lorvotix.cloud.common.repository.MsgSendHisDao;
import com.lorvotix.cloud.common.repository.VerifyTmpDao;
import com.lorvotix.cloud.common.service.VerifyCodeService;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.MD5Util;
import com.lorvotix.cloud.common.utils.MailUtil;
import com.lorvotix.cloud.common.utils.RedisUtil;
import com.lorvotix.cloud.common.utils.SMSUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.extension.exception.ServiceException;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 手机/邮箱验证码获取provider
 */
@Service("VerifyCodeService")
public class VerifyCodeServiceImpl implements VerifyCodeService {
    /**
     * Looks up login accounts for the existence checks and for resolving a user's bound mobile
     * login.
     */
    @Resource(name = "SysUserLoginDao")
    private SysUserLoginDao userLoginDao;
    /**
     * Supplies the SMS signature and template name, keyed by the caller's template guid.
     */
    @Resource(name = "SysParamsDao")
    private SysParamsDao paramsDao;
    /**
     * Holds the latest code and its issue time per receiver and purpose; the 60-second resend
     * window is measured against this.
     */
    @Resource(name = "VerifyTmpDao")
    private VerifyTmpDao verifyTmpDao;
    /**
     * Send history; only the SMS path writes it, and the daily cap counts its rows.
     */
    @Resource(name = "MsgSendHisDao")
    private MsgSendHisDao msgSendHisDao;
    /**
     * Holds captcha answers under an MD5-derived key.
     */
    @Resource
    private RedisUtil redisUtil;

    /** 获取验证码间隔60秒 */
    private static final int VALID_SECONDS = 60;
    /** 一天最大发送10条验证码 */
    private static final int VALID_NUM = 10;


    /**
     * Entry point for sending an SMS code to an account rather than to a bare number; it requires
     * a correct captcha first.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sendMobileCode(String userName, String captcha, String checkKey, String useFor, String templateParamGuid, String templateParamName){
        // The input is lowercased both for the key and for the comparison, so the check ignores
        // case only if the stored answer is lowercase too.
        String lowerCaseCaptcha = captcha.toLowerCase();
        //生成真正的key值
        String realKey = MD5Util.MD5Encode(lowerCaseCaptcha + checkKey, "utf-8");
        // The key mixes the captcha text with checkKey, so a wrong captcha looks up a different
        // key.
        Object checkCode = redisUtil.get(realKey);
        // String.equals returns false for a null or non-String value, so a missing key also ends
        // in "验证码错误".
        if (!lowerCaseCaptcha.equals(checkCode)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码错误");
        }
        //验证码匹配后即删除，一个验证码只能用一次
        redisUtil.deleteObject(realKey);
        // 先检查loginAccount
        SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(userName);
        // The captcha is already deleted at this point, so a retry after this error needs a new
        // captcha.
        if (userLogin == null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "用户不存在");
        }

        // 判断是否包含手机登录方式，是则直接发送验证码到该手机号，否则查询该用户有无绑定手机号
        if (!userLogin.getLoginType().equals(UserLoginType.Mobile.getValue())) {
            // Searches for a mobile-type login under the same userId; an account whose own login
            // type is already mobile skips this lookup.
            userLogin = userLoginDao.getUserLoginByUserIdForAccountType(userLogin.getUserId(), UserLoginType.Mobile.getValue());
            if (userLogin == null) {
                // The mobile_unbind flag lets the caller tell "no phone bound" apart from other
                // not-found errors.
                Map<String, Object> result = new HashMap<>(1);
                result.put("mobile_unbind", true);
                throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "用户未绑定手机号", result);
            }
        }
        // Passes the resolved mobile account, so format, resend and daily-cap checks apply to that
        // number and not to the typed username.
        sendMobileCode(userLogin.getLoginAccount(), useFor, templateParamGuid, templateParamName);
    }

    /**
     * Order matters: checks run first and the send comes before any record. A failed send throws
     * before history or VerifyTmp is written, so it neither starts the 60-second window nor counts
     * toward the daily cap.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sendMobileCode(String mobileNumber, String useFor, String templateParamGuid, String templateParamName) {
        //验证手机号码格式并判断每日发送数量是否超过最大限制
        checkMobile(mobileNumber, useFor);
        //生成6位验证码
        String smsCode = StringsUtil.getRandomCode(6, "2");
        // 通过阿里云发送验证码
        sendAliyunSms(mobileNumber, smsCode, templateParamGuid, templateParamName);
        // One timestamp is shared by the history row and the VerifyTmp entry.
        LocalDateTime nowTime = LocalDateTime.now();
        //登记发送记录
        MsgSendHis msgSendHis = new MsgSendHis();
        // Each history row is keyed by IdWorker's next id.
        msgSendHis.setHisId(IdWorker.getInstance().nextId());
        msgSendHis.setUseFor(useFor);
        msgSendHis.setReceiverNo(mobileNumber);
        msgSendHis.setContent(smsCode);
        msgSendHis.setSendTime(nowTime);
        // countSendTimesTheDay in checkMobile counts these rows. Next, the VerifyTmp entry for
        // this number and purpose is given the new code and time.
        msgSendHisDao.insert(msgSendHis);
        //登记VerifyTmp
        verifyTmpDao.update(new VerifyTmp(mobileNumber, useFor, smsCode, nowTime));
    }

    @Override
    public void sendEmailCode(String emailNumber, String useFor, String sendSubject) {
        checkEmail(emailNumber, useFor);
        //生成6位验证码
        String emailCode = StringsUtil.getRandomCode(6, "0");
        String sendEmailContent = getEmailContent(emailNumber, emailCode, sendSubject);
        //发送验证码邮件
        sendEmail(emailNumber, sendSubject, sendEmailContent);
        // Taken after the mail is sent, so a failed send leaves the previous VerifyTmp time in
        // place.
        LocalDateTime nowTime = LocalDateTime.now();
        //登记VerifyTmp
        verifyTmpDao.update(new VerifyTmp(emailNumber, useFor, emailCode, nowTime));
    }

    /**
     * 邮箱可用性验证
     *
     * @param emailNumber 邮箱
     * @param useFor      验证码用途(注册、绑定、重置密码等)
     */
    private void checkEmail(String emailNumber, String useFor) {
        if (!VerifyUtil.isEmail(emailNumber)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "邮箱格式有误");
        }
        SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(emailNumber);
        // A Binding request needs an address with no existing login. A ResetPassword request needs
        // one that does have a login. Other purposes skip the existence check.
        if ((VerifyCodeType.Binding.getValue()).equals(useFor) && userLogin != null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前邮箱已被使用，请更换邮箱");
        }
        if ((VerifyCodeType.ResetPassword.getValue()).equals(useFor) && userLogin == null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前邮箱尚未绑定，请先进行绑定");
        }

        // 检测是否可以重复获取验证码
        VerifyTmp verifyTemp = verifyTmpDao.findByPk(new VerifyTmpPk(emailNumber, useFor));
        // Rejects a new code when the gap that LocalDateUtil computes between now and the last
        // issue is below VALID_SECONDS; for example, a gap of 45 seconds is below 60.
        if (null != verifyTemp && LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), verifyTemp.getInputDatetime(),ChronoUnit.SECONDS)<VALID_SECONDS) {
            throw new ServiceException(ResultCode.EMAIL_SEND_FAILD_FOR_CLIENT, "获取验证码过于频繁，请稍等片刻！");
        }
    }

    /**
     * 获取邮件的验证码邮件内容
     *
     * @param emailNumber  邮箱
     * @param validateCode 验证码
     * @param sendSource   来源主题
     * @return: java.lang.String
     */
    private String getEmailContent(String emailNumber, String validateCode, String sendSource) {
        // VALID_SECONDS / 6 is 60 / 6 = 10, so the mail states 10 minutes, and changing the resend
        // interval changes this text.
        return "<html><body>亲爱的 " + emailNumber + "：<br />您好！您的验证码为：<br/><br/>" +
                "<p style='font-size:36px;text-indent:2em'>" + validateCode + "</p><br/>" +
                "您的验证码" + VALID_SECONDS / 6 + "分钟内有效，为了保证您的帐户安全，请勿向任何人提供此验证码！" +
                "<hr style='margin-left: initial;width: 100%; border:1px dashed #987cb9'>" +
                "<p style='color: #999;font-size: 14px;margin-top:10px;margin-bottom:40px'> [" + sendSource + "] 本邮件由系统自动发送，请勿直接回复！</p>" +
                "</body></html>";
    }

    /**
     * 邮箱发送
     *
     * @param toMail  要发送的邮箱
     * @param subject 来源主题
     * @param content 邮件内容
     * @return: void
     */
    private void sendEmail(String toMail, String subject, String content) {
        // A new MailUtil is built for each message with a single recipient.
        MailUtil mailUtil = new MailUtil();
        mailUtil.setToEmails(toMail);
        mailUtil.setSubject(subject);
        mailUtil.setContent(content);
        try {
            mailUtil.sendEmail();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(ResultCode.EMAIL_SEND_FAILD_FOR_SERVER, e.getMessage());
        }
    }

    /**
     * 手机号码可用性验证
     *
     * @param mobileNumber 手机号码
     * @param useFor       短信验证码用途(注册、绑定、重置密码等)
     */
    private void checkMobile(String mobileNumber, String useFor) {
        if (!VerifyUtil.isMobile(mobileNumber)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "手机号码格式错误");
        }
        // Regist and Binding need a number that is not yet a login account.
        if ((VerifyCodeType.Regist.getValue()).equals(useFor) || (VerifyCodeType.Binding.getValue()).equals(useFor)) {
            SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
            if (userLogin != null) {
                throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前手机号码已被使用，请更换手机号");
            }
        }
        // ResetPassword and Authorization need a number that is already a login account; Login and
        // other purposes skip both checks.
        if ((VerifyCodeType.ResetPassword.getValue()).equals(useFor) || (VerifyCodeType.Authorization.getValue()).equals(useFor)) {
            SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
            if (userLogin == null) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前手机号码尚未绑定，请先进行绑定");
            }
        }
        // 检测是否可以重复获取验证码
        VerifyTmp verifyTemp = verifyTmpDao.findByPk(new VerifyTmpPk(mobileNumber, useFor));
        // The same resend rule as email, but it fails with MSGSERVER_INTERFACE_CALL_ABNORMAL.
        if (null != verifyTemp && LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), verifyTemp.getInputDatetime(),ChronoUnit.SECONDS)<VALID_SECONDS) {
            throw new ServiceException(ResultCode.MSGSERVER_INTERFACE_CALL_ABNORMAL, "获取验证码过于频繁，请稍等片刻");
        }
        // The count is per number and per purpose for the day from getLocalDateStr, so each
        // purpose has its own limit.
        if (!VerifyCodeType.Login.getValue().equals(useFor)) {
            // 登陆时验证码不计入当日短信发送次数限制
            int sendCount = msgSendHisDao.countSendTimesTheDay(LocalDateUtil.getLocalDateStr(), mobileNumber, useFor);
            // 大于或等于10次时
            if (sendCount >= VALID_NUM) {
                // With 10 rows already recorded today, the count is 10 >= VALID_NUM and the 11th
                // request fails.
                throw new ServiceException(ResultCode.MSGSERVER_INTERFACE_CALL_ABNORMAL, "获取验证码次数已超出本日最大限制");
            }
        }
    }

    /**
     * 阿里云发送短信验证码
     *
     * @param mobileNumber      手机号
     * @param smsCode           短信验证码
     * @param templateParamGuid 短信参数guid
     * @param templateParamName 短信模板参数名
     */
    private void sendAliyunSms(String mobileNumber, String smsCode, String templateParamGuid, String templateParamName) {
        /** 短信签名 */
        String msgSignName = "";
        /** 短信模板 */
        String msgTemplateName = "";
        // 获取参数字典的短信签名和短信模板code
        SysParams queryParams = paramsDao.getParamByKey(templateParamGuid, "platform.msg.sign");
        // If either parameter is missing, its value stays empty and the SMS is still sent with it.
        if (null != queryParams) {
            msgSignName = queryParams.getParamValue();
        }
        // The signature uses the fixed key platform.msg.sign, while the template key comes from
        // the caller.
        queryParams = paramsDao.getParamByKey(templateParamGuid, templateParamName);
        if (null != queryParams) {
            msgTemplateName = queryParams.getParamValue();
        }
        // 参数设置
        Map<String, String> paramsMap = new HashMap<>(1);
        // The code is passed to the SMS template as the variable named "code".
        paramsMap.put("code", smsCode);
        // 发送短信验证码
        Map<String, String> sendResult = SMSUtil.sendMessageByAliYun(msgSignName, Long.valueOf(mobileNumber), msgTemplateName, paramsMap);
        // Failure is signalled by an errorMsg entry in the result map; throwing here stops the
        // caller before anything is recorded.
        if (sendResult.containsKey("errorMsg")) {
            throw new ServiceException(ResultCode.MSGSERVER_INTERFACE_CALL_ABNORMAL, sendResult.get("errorMsg"));
        }
    }

}
