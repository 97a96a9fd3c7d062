/*
 * Sends one-time verification codes by SMS and by email, records them, and serves a paged query of
 * the SMS send history. A mobile request first passes checkMobile (number format, whether the
 * number must be free or already registered, a resend interval, a daily cap). A six-character code
 * is then sent through Alibaba Cloud SMS, and a history row and a pending-code row are written in
 * one transaction. The account-based overload also uses up an image captcha held in the cache and
 * confirms the number is that account's mobile login before delegating. Email codes follow the
 * same order through checkEmail but store only a pending-code row. The SMS sign name, template
 * code and template text, and the email's platform name, are read from SysParams rows keyed by a
 * guid.
 */
package com.lorvotix.cloud.monitor.msghis.service.impl;

import com.alibaba.fastjson2.JSONObject;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.admin.repository.SysParamsDao;
import com.lorvotix.cloud.admin.repository.SysUserLoginDao;
import com.lorvotix.cloud.admin.repository.SysVerifyDao;
import com.lorvotix.cloud.common.config.SmsConfig;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.EmailUtil;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.SmsUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.common.utils.cache.EhCacheUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.monitor.msghis.entity.MsgSendHis;
import com.lorvotix.cloud.monitor.msghis.repository.MsgSendHisDao;
import com.lorvotix.cloud.monitor.msghis.service.MsgSendHisService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import jakarta.annotation.Resource;
import jakarta.mail.MessagingException;

import java.io.IOException;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The DAOs below are the only state; each request reads and writes them directly, so concurrent
 * requests for the same address both pass the interval check if neither has inserted yet.
 */
@Service("MsgSendHisService")
public class MsgSendHisServiceImpl extends BaseServiceImpl<MsgSendHis> implements MsgSendHisService {

    private static final int VALID_SECONDS = 60;//验证码最短发送间隔(秒)
    private static final int VALID_NUM = 10;//每日验证码发送次数限制
    /**
     * History rows written here are what the daily-cap count in checkMobile reads back.
     */
    @Resource(name = "MsgSendHisDao")
    private MsgSendHisDao msgSendHisDao;

    @Resource(name = "SysUserLoginDao")
    private SysUserLoginDao userLoginDao;

    @Resource(name = "SysParamsDao")
    private SysParamsDao paramsDao;

    /**
     * Holds pending codes; findVerify on this DAO supplies the creation time used for the resend
     * interval.
     */
    @Resource(name = "SysVerifyDao")
    private SysVerifyDao verifyTmpDao;

    @Resource
    private SmsConfig smsConfig;

    /**
     * The empty initial value is replaced when Spring injects the mail account name, which is used
     * as the sender address.
     */
    @Value("${spring.mail.username}")
    private String mailFrom = "";



    /**
     * 分页条件查询
     *
     * @param start          起始位置
     * @param limit          截取长度
     * @param mobile         接收人手机号
     * @param useFor         短信用途
     * @param queryStartDate 发送开始时间
     * @param queryEndDate   发送结束时间
     * @return QueryResult<MsgSendHis>
     */
    @Override
    public QueryResult<MsgSendHis> queryMsgSendHisResult(int start, int limit, String mobile, String useFor, Date queryStartDate, Date queryEndDate) {
        // Pure delegation; paging and the optional filters are applied entirely by the DAO query.
        return msgSendHisDao.queryMsgSendHisResult(start, limit, mobile, useFor, queryStartDate, queryEndDate);
    }

    /**
     * 验证手机号属于用户再给他发短信验证码
     *
     * @param userName          登录账号
     * @param captcha           图形验证码
     * @param checkKey          图形验证码缓存键
     * @param mobileNumber      手机号码
     * @param useFor            发送验证码用途
     * @param templateParamGuid 模板名称的guid参数
     * @param templateParamName 对应模板名称的参数
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sendMobileCode(String userName, String captcha, String checkKey, String mobileNumber, String useFor, String templateParamGuid, String templateParamName) {
        Object checkCode = EhCacheUtil.getCacheValue("basic_cache", checkKey);
        // A missing or expired cache entry gives null, which never equals a string, so it is
        // rejected like a wrong captcha; only the input is lower-cased, so the cached text must
        // already be lower case to match.
        if (!captcha.toLowerCase().equals(checkCode)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "验证码错误");
        }
        // A matched captcha is used up, so each code request needs a new one.
        EhCacheUtil.deleteCacheValue("basic_cache", checkKey);
        SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(userName);
        if (userLogin == null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "用户不存在");
        }
        // For an account whose own login type is not mobile, the same user's mobile login is
        // looked up. Either way the mobile login must equal the number given before a code is sent.
        if (!userLogin.getLoginType().equals(UserLoginType.MOBILE.getValue())) {
            // This lookup may return null when the user has no mobile login, which the next check
            // treats the same as a different number.
            userLogin = userLoginDao.getUserLoginByAccountType(userLogin.getUserId(), UserLoginType.MOBILE.getValue());
        }
        if (userLogin == null || !userLogin.getLoginAccount().equals(mobileNumber)) {
            Map<String, Object> result = new HashMap<>(1);
            result.put("mobile_unbind", true);
            // The mobile_unbind flag in the error data lets callers tell this case apart from a
            // bad captcha or unknown user.
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "用户未绑定此手机号码", result);
        }
        // Calls the four-argument overload, so all mobile checks, the send and both inserts still
        // apply after the account checks.
        sendMobileCode(mobileNumber, useFor, templateParamGuid, templateParamName);
    }

    /**
     * 发送手机验证码
     *
     * @param mobileNumber      手机号码
     * @param useFor            发送验证码用途
     * @param templateParamGuid 别模板名称的guid参数,用于修改和注册,这样能读取不同的数据
     * @param templateParamName 对应模板名称的参数, 用于修改和注册,这样能读取不同的数据
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sendMobileCode(String mobileNumber, String useFor, String templateParamGuid, String templateParamName) {
        // Checks run before any code is generated, so a rejected request sends nothing and writes
        // nothing.
        checkMobile(mobileNumber, useFor);
        String smsCode = StringsUtil.getRandomCode(6, "2");
        //阿里云发送短信
        String smsContent = sendAliSms(mobileNumber, smsCode, templateParamGuid, templateParamName);
        // One timestamp serves both rows, so the history send time and the pending code's creation
        // time agree.
        LocalDateTime nowTime = LocalDateTime.now();

        //新增短信发送历史表数据
        MsgSendHis msgSendHis = new MsgSendHis();
        msgSendHis.setHisId(IdWorker.getInstance().nextId());
        msgSendHis.setUseFor(useFor);
        msgSendHis.setReceiverNo(mobileNumber);
        msgSendHis.setContent(smsContent);
        msgSendHis.setSendTime(nowTime);
        msgSendHisDao.insert(msgSendHis);
        //新增手机临时验证码表数据
        SysVerify sysVerify = new SysVerify();
        sysVerify.setVerifyId(IdWorker.getInstance().nextId());
        sysVerify.setVerifyType(useFor);
        sysVerify.setVerifyInfo(mobileNumber);
        sysVerify.setVerifyCode(smsCode);
        sysVerify.setCreateTime(nowTime);
        // The next request for this purpose and number finds this row through findVerify and is
        // refused until the interval has passed.
        verifyTmpDao.insert(sysVerify);
    }

    /**
     * 发送邮箱验证码
     *
     * @param emailNumber 电子邮箱
     * @param useFor      发送验证码用途
     * @param guid        平台信息guid
     */
    @Override
    public void sendEmailCode(String emailNumber, String useFor, String guid) {
        checkEmail(emailNumber, useFor);
        // The platform.name value is used twice, as the mail subject and as the source tag in the
        // body.
        SysParams queryParams = paramsDao.getParamByKey(guid, "platform.name");
        if (null == queryParams) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "平台名称配置信息不存在，请检查");
        }
        try {
            String subject = queryParams.getParamValue();
            // Mode "0" is passed here where the SMS path passes "2"; both ask StringsUtil for six
            // characters.
            String emailCode = StringsUtil.getRandomCode(6, "0");
            //获取邮件的样式
            String emailContent = getEmailContent(emailNumber, emailCode, queryParams.getParamValue());
            // The mail is sent before the code is stored; a MessagingException skips the insert
            // and is turned into a ServiceException below.
            EmailUtil.sendMail(mailFrom, new String[]{emailNumber}, new String[0], subject, emailContent);
            //新增电子邮件临时验证码表数据
            SysVerify sysVerify = new SysVerify();
            sysVerify.setVerifyId(IdWorker.getInstance().nextId());
            sysVerify.setVerifyType(useFor);
            sysVerify.setVerifyInfo(emailNumber);
            sysVerify.setVerifyCode(emailCode);
            sysVerify.setCreateTime(LocalDateTime.now());
            // Email sends write no MsgSendHis row, so they are not part of any daily count.
            verifyTmpDao.insert(sysVerify);
        } catch (MessagingException e) {
            e.printStackTrace();
            throw new ServiceException(ResultCode.EMAIL_SEND_FAIL_FOR_CLIENT, "邮件发送失败");
        }

    }

    /**
     * 验证电子邮箱
     *
     * @param emailNumber 电子邮箱
     * @param useFor      验证码用于
     */
    private void checkEmail(String emailNumber, String useFor) {
        if (!VerifyUtil.isEmail(emailNumber)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "邮箱格式有误");
        }
        SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(emailNumber);
        // For binding, the address must not already be a login account; for a password reset it
        // must be one; other purposes skip both checks.
        if (VerifyCodeType.BINDING.getValue().equals(useFor) && userLogin != null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前邮箱已被使用，请更换邮箱");
        }
        if (VerifyCodeType.RESET_PASSWORD.getValue().equals(useFor) && userLogin == null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前邮箱尚未绑定，请先进行绑定");
        }
        SysVerify sysVerify = verifyTmpDao.findVerify(useFor, emailNumber);
        // A pending code for this purpose and address blocks a new one while the LocalDateUtil
        // seconds figure is below VALID_SECONDS (60).
        if (null != sysVerify && LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), sysVerify.getCreateTime(), ChronoUnit.SECONDS) < VALID_SECONDS) {
            throw new ServiceException(ResultCode.EMAIL_SEND_FAIL_FOR_CLIENT, "获取验证码过于频繁，请稍等片刻！");
        }
    }

    /**
     * The address greets the reader and sendSource goes inside square brackets in the footer, both
     * placed into the HTML as given.
     */
    private String getEmailContent(String emailNumber, String validateCode, String sendSource) {
        return "<html><body>亲爱的 " + emailNumber + "：<br/>您好！您的验证码为：<br/><p style='font-size:36px;text-indent:2em'>" + validateCode + "</p><br/>您的验证码10分钟内有效，为了保证您的帐户安全，请勿向任何人提供此验证码！<hr style='margin-left: initial;width: 100%; border:1px dashed #987cb9'><p style='color: #999;font-size: 14px;margin-top:10px;margin-bottom:40px'> [" + sendSource + "] 本邮件由系统自动发送，请勿直接回复！</p></body></html>";
    }

    /**
     * 验证手机号
     *
     * @param mobileNumber 手机号
     * @param useFor       验证码用于
     */
    private void checkMobile(String mobileNumber, String useFor) {
        if (!VerifyUtil.isMobile(mobileNumber)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "手机号码格式错误");
        }
        // Registration and binding need a number that no login uses yet; reset and authorization,
        // checked next, need one that is registered.
        if (VerifyCodeType.REGISTER.getValue().equals(useFor) || VerifyCodeType.BINDING.getValue().equals(useFor)) {
            SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
            if (userLogin != null) {
                throw new ServiceException(ResultCode.RECORD_HAS_EXISTS, "当前手机号码已被使用，请更换手机号");
            }
        }
        if (VerifyCodeType.RESET_PASSWORD.getValue().equals(useFor) || VerifyCodeType.AUTHORIZATION.getValue().equals(useFor)) {
            SysUserLogin userLogin = userLoginDao.getUserLoginByAccount(mobileNumber);
            if (userLogin == null) {
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "当前手机号码尚未绑定，请先进行绑定");
            }
        }
        // Same interval rule as email: a stored code whose seconds figure from LocalDateUtil is
        // below 60 rejects the request.
        SysVerify sysVerify = verifyTmpDao.findVerify(useFor, mobileNumber);
        if (null != sysVerify) {
            if (LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), sysVerify.getCreateTime(), ChronoUnit.SECONDS) < VALID_SECONDS) {
                throw new ServiceException(ResultCode.MSG_SERVER_INTERFACE_CALL_ABNORMAL, "获取验证码过于频繁，请稍等片刻");
            }
        }
        // Login codes are exempt from the daily cap; for other purposes, history rows for today's
        // date string, this number and this purpose are counted, e.g. with 10 already sent the
        // eleventh is refused since 10 >= VALID_NUM.
        if (!VerifyCodeType.LOGIN.getValue().equals(useFor)) {
            long sendCount = msgSendHisDao.countSendTimesTheDay(LocalDateUtil.getLocalDateStr(), mobileNumber, useFor);
            if (sendCount >= VALID_NUM) {
                throw new ServiceException(ResultCode.MSG_SERVER_INTERFACE_CALL_ABNORMAL, "获取验证码次数已超出本日最大限制");
            }
        }
    }

    /**
     * 阿里云发送短信验证码
     *
     * @param mobileNumber      手机号
     * @param smsCode           验证码
     * @param templateParamGuid 别模板名称的guid参数,用于修改和注册,这样能读取不同的数据
     * @param templateParamName 对应模板名称的参数
     * @return 短信内容
     */
    private String sendAliSms(String mobileNumber, String smsCode, String templateParamGuid, String templateParamName) {
        try {
            //查询短信签名,短信模板
            SysParams queryParams = paramsDao.getParamByKey(templateParamGuid, "platform.msg.sign");
            if (null == queryParams) {
                throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "短信签名不存在，请检查");
            }
            String msgSignName = queryParams.getParamValue();
            queryParams = paramsDao.getParamByKey(templateParamGuid, templateParamName);
            if (null == queryParams) {
                throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "短信模板不存在，请检查");
            }
            String msgTemplateName = queryParams.getParamValue();
            JSONObject jsonObject = new JSONObject();
            // The provider fills its template variable from this JSON, giving
            // {"code":"<smsCode>"}.
            jsonObject.put("code", smsCode);
            //发送验证码
            SendSmsResponse sendSmsResponse = SmsUtil.sendSms(smsConfig, msgSignName, mobileNumber, msgTemplateName, jsonObject.toString());
            // HttpStatus.OK.getReasonPhrase() is "OK", the value the provider returns on success;
            // any other code carries the provider's message into the exception.
            if (!sendSmsResponse.getCode().equals(HttpStatus.OK.getReasonPhrase())) {
                throw new ServiceException(ResultCode.MSG_SERVER_INTERFACE_CALL_ABNORMAL, sendSmsResponse.getMessage());
            }
            //按模板渲染短信内容
            Map<String, String> dataMap = new LinkedHashMap<>(2);
            dataMap.put("signature", msgSignName);
            dataMap.put("code", smsCode);
            // queryParams still holds the template row: its key names the FreeMarker template and
            // its remark supplies the template text, which is rendered with signature and code to
            // produce the text stored in history.
            String templateName = queryParams.getParamKey();
            // A fresh Configuration and loader are built on each call, so the template text stored
            // in the remark is re-read every time.
            Configuration configuration = new Configuration(Configuration.getVersion());
            StringWriter stringWriter = new StringWriter();
            StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
            stringTemplateLoader.putTemplate(templateName, queryParams.getRemark());
            configuration.setTemplateLoader(stringTemplateLoader);
            Template template = configuration.getTemplate(templateName);
            template.process(dataMap, stringWriter);
            return stringWriter.toString();
        } catch (IOException | ClientException | TemplateException e) {
            throw new ServiceException(ResultCode.BUSINESS_ERROR, e.getMessage());
        }
    }

}
