/*
 * Guards the password login request before its handler runs, using per-username counters in Redis
 * and switches read from system parameters. preHandle settles the request source, then runs three
 * checks in order: lockout, image captcha and SMS code. It stops at the first check that writes a
 * failure JSON and returns false. The captcha and SMS checks apply only when the retry count has
 * reached its configured threshold and the source is listed in system.login.verify.sources. The
 * retry counter is read here but never written, and each accepted code is deleted so it works
 * once.
 */
package com.lorvotix.cloud.extension.interceptor;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.common.entity.VerifyTmp;
import com.lorvotix.cloud.common.entity.VerifyTmpPk;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginSource;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.service.VerifyTmpService;
import com.lorvotix.cloud.common.utils.MD5Util;
import com.lorvotix.cloud.common.utils.RedisUtil;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class PasswordLoginInterceptor implements HandlerInterceptor {

    private final RedisUtil redisUtil;

    private final SysParamsService paramsService;

    private final VerifyTmpService verifyTmpService;

    private final SysUserLoginService userLoginService;

    public PasswordLoginInterceptor(RedisUtil redisUtil, SysParamsService paramsService, VerifyTmpService verifyTmpService, SysUserLoginService userLoginService) {
        this.redisUtil = redisUtil;
        this.paramsService = paramsService;
        this.verifyTmpService = verifyTmpService;
        this.userLoginService = userLoginService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // If the parameter is absent, username is null, and the cache keys below become
        // "null_login_lock_time" and "null_login_retry_time" through string concatenation.
        String username = request.getParameter("username");
        // 来源不是已知渠道(或未传)时按网页端处理，不由客户端决定是否跳过验证码
        String sources = Arrays.stream(UserLoginSource.values()).map(UserLoginSource::getValue)
                .filter(source -> source.equals(request.getParameter("sources"))).findFirst().orElse(UserLoginSource.WEB.getValue());

        // && short-circuits, so only the first failing check writes a response and later checks do
        // not run. The SMS check runs only after the captcha passed or was not required.
        return this.checkLoginAllow(response, username) &&
                this.checkLoginCaptcha(request, response, username, sources) &&
                this.checkLoginSmsCode(request, response, username, sources);
    }

    /**
     * 验证用户是否可登录
     */
    private boolean checkLoginAllow(HttpServletResponse response, String username) {

        // The lock value holds a time string in LocalDateUtil.DATE_TIME_PATTERN; for example,
        // user1 is stored under user1_login_lock_time.
        String loginLockCacheKey = username + "_login_lock_time";
        String loginLockParamKey = "system.password.lock.minutes";
        Object loginLockTimeObj = this.redisUtil.get(loginLockCacheKey);
        SysParams lockParam = paramsService.getParamByKey(loginLockParamKey);

        // If either the lock entry or the lock parameter is missing, no lockout is enforced.
        if (loginLockTimeObj != null && lockParam != null) {
            // This is the gap in minutes between now and the stored lock time, as LocalDateUtil
            // computes it.
            long loginLockedMinutes = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), LocalDateUtil.parseLocalDateTime(String.valueOf(loginLockTimeObj), LocalDateUtil.DATE_TIME_PATTERN), ChronoUnit.MINUTES);
            // The parameter is trimmed before parsing; a non-numeric value throws
            // NumberFormatException.
            long settingLockedMinutes = Long.parseLong(lockParam.getParamValue().trim());
            if (loginLockedMinutes >= settingLockedMinutes) {
                // Once the lock period has passed, the key is removed so later requests skip this
                // check.
                this.redisUtil.deleteObject(loginLockCacheKey);
                return true;
            } else {
                // Worked example: with the setting at 30 and 12 minutes elapsed, the message tells
                // the user to retry in 18 minutes.
                String message = "登录失败次数达到上限，请" + (settingLockedMinutes - loginLockedMinutes) + "分钟后再试";
                ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.USER_LOGIN_ERROR, message)).toString());
                return false;
            }
        }

        return true;
    }

    /**
     * 验证用户登录验证码
     */
    private boolean checkLoginCaptcha(HttpServletRequest request, HttpServletResponse response, String username, String sources) {

        String loginRetryCacheKey = username + "_login_retry_time";
        String loginVerifySourcesParamKey = "system.login.verify.sources";
        String loginCaptchaEnableParamKey = "system.login.captcha.enable";
        String loginCaptchaEnableRetryParamKey = "system.login.captcha.password.retry_time";

        Object loginRetryTimeObj = this.redisUtil.get(loginRetryCacheKey);
        // With no retry count stored for this user, no captcha is needed.
        if (loginRetryTimeObj == null) {
            return true;
        }

        SysParams loginVerifySourcesParam = paramsService.getParamByKey(loginVerifySourcesParamKey);
        // contains is a substring test on the raw parameter text, so a value listing several
        // sources matches any source whose value appears inside it.
        if (loginVerifySourcesParam == null || !loginVerifySourcesParam.getParamValue().contains(sources)) {
            return true;
        }

        SysParams captchaEnableParam = paramsService.getParamByKey(loginCaptchaEnableParamKey);
        // Boolean.parseBoolean enables the captcha only for "true", in any letter case; any other
        // text leaves it off.
        if (captchaEnableParam == null || !Boolean.parseBoolean(captchaEnableParam.getParamValue().trim())) {
            return true;
        }

        SysParams captchaEnableRetryParam = paramsService.getParamByKey(loginCaptchaEnableRetryParamKey);
        if (captchaEnableRetryParam == null) {
            return true;
        }

        int enableCaptchaRetry = Integer.parseInt(captchaEnableRetryParam.getParamValue());
        // Worked example: with a threshold of 3, a stored count of 2 skips the captcha, and a
        // count of 3 requires it.
        if (Integer.parseInt(String.valueOf(loginRetryTimeObj)) < enableCaptchaRetry) {
            return true;
        }

        String captcha = request.getParameter("captcha");
        String checkKey = request.getParameter("checkkey");

        if (StringsUtil.isNotEmpty(captcha) && StringsUtil.isNotEmpty(checkKey)) {
            // The input is lowercased before hashing and comparing, so the captcha is not
            // case-sensitive for the user, but the stored value must be lowercase to match.
            captcha = captcha.toLowerCase();
            // The Redis key is the MD5 of the lowercased captcha joined with checkkey, and the
            // value stored under it must equal the captcha.
            String realKey = MD5Util.MD5Encode(captcha + checkKey, "utf-8");
            Object checkCode = this.redisUtil.get(realKey);
            if (captcha.equals(checkCode)) {
                // The entry is deleted on success so the same captcha cannot pass twice.
                this.redisUtil.deleteObject(realKey);
                return true;
            }
        }

        // A missing captcha or checkkey, an expired entry and a mismatch all end here.
        ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.PARAM_IS_INVALID, "验证码错误")).toString());
        return false;
    }

    /**
     * 验证用户登录短信验证码
     */
    private boolean checkLoginSmsCode(HttpServletRequest request, HttpServletResponse response, String username, String sources) {

        // This reads the same retry counter as the captcha check, so each threshold is compared
        // against one shared count.
        String loginRetryCacheKey = username + "_login_retry_time";
        String loginVerifySourcesParamKey = "system.login.verify.sources";
        String loginSmsCodeEnableParamKey = "system.login.smscode.enable";
        String loginSmsCodeEnableRetryParamKey = "system.login.smscode.password.retry_time";

        Object loginRetryTimeObj = this.redisUtil.get(loginRetryCacheKey);
        if (loginRetryTimeObj == null) {
            return true;
        }

        SysParams loginVerifySourcesParam = paramsService.getParamByKey(loginVerifySourcesParamKey);
        if (loginVerifySourcesParam == null || !loginVerifySourcesParam.getParamValue().contains(sources)) {
            return true;
        }

        SysParams smsCodeEnableParam = paramsService.getParamByKey(loginSmsCodeEnableParamKey);
        if (smsCodeEnableParam == null || !Boolean.parseBoolean(smsCodeEnableParam.getParamValue().trim())) {
            return true;
        }

        SysParams smsCodeEnableRetryParam = paramsService.getParamByKey(loginSmsCodeEnableRetryParamKey);
        if (smsCodeEnableRetryParam == null) {
            return true;
        }

        int enableSmsCodeRetry = Integer.parseInt(smsCodeEnableRetryParam.getParamValue());
        if (Integer.parseInt(String.valueOf(loginRetryTimeObj)) < enableSmsCodeRetry) {
            return true;
        }

        String mobile = null;
        String smsCode = request.getParameter("smscode");

        // The lookup takes two steps: the account name gives the user id, and the user id gives
        // that user's mobile login record. If either step finds nothing, mobile stays null and the
        // check fails.
        SysUserLogin userLogin = this.userLoginService.getUserLoginByAccount(username);
        if (userLogin != null) {
            userLogin = this.userLoginService.getUserLoginByByUserIdForAccountType(userLogin.getUserId(), UserLoginType.Mobile.getValue());
        }
        if (userLogin != null) {
            mobile = userLogin.getLoginAccount();
        }

        if (StringsUtil.isNotEmpty(mobile) && StringsUtil.isNotEmpty(smsCode)) {
            VerifyTmpPk verifyTmpPk = new VerifyTmpPk(mobile, VerifyCodeType.Login.getValue());
            VerifyTmp verifyTmp = this.verifyTmpService.findByPk(verifyTmpPk);
            // The code must match exactly and be under 10 minutes old by LocalDateUtil's count;
            // for example, a code sent 9 minutes ago passes and one sent 10 minutes ago fails.
            if (verifyTmp != null && verifyTmp.getVerifyCode().equals(smsCode) && LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(), verifyTmp.getInputDatetime(), ChronoUnit.MINUTES) < 10) {
                // The record is removed once used, so a code logs in only once.
                verifyTmpService.deleteVerifyTmp(verifyTmpPk);
                return true;
            }
        }

        // An unknown account, no mobile login, a missing code, a wrong code or an expired code all
        // end here.
        ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.PARAM_IS_INVALID, "短信验证码错误")).toString());
        return false;
    }

}
