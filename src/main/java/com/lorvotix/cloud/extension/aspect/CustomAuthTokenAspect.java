/*
 * Wraps the OAuth2 token endpoint so that every login attempt answers with HTTP 200 and an
 * AjaxResult body. A successful call reshapes the issued token into a map and clears the user's
 * failure keys in Redis. A non-2xx status, an empty body or a thrown exception counts as a failed
 * attempt instead. That attempt is recorded in Redis, a lock timestamp may be written, and the
 * body reports whether captcha or SMS verification should now be required. The username and login
 * source are read from the endpoint's "parameters" request map.
 */
package com.lorvotix.cloud.extension.aspect;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.RedisUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.CodeSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.stereotype.Component;

/**
 * <p>
 *     自定义切面，处理登录token相关
 * </p>
 */
@Aspect
@Component
public class CustomAuthTokenAspect {

    private static final Logger log = LoggerFactory.getLogger(CustomAuthTokenAspect.class);

    /**
     * Stores, per username, the failed-attempt count and the lock timestamp, under keys ending in
     * "_login_retry_time" and "_login_lock_time".
     */
    @Resource
    private RedisUtil redisUtil;

    /**
     * Supplies the retry, lock and verification settings by their system parameter key.
     */
    @Resource
    private SysParamsService paramsService;

    /**
     * If the endpoint returns null, neither branch runs and the response body is a null
     * AjaxResult.
     */
    @Around("execution(* org.springframework.security.oauth2.provider.endpoint.TokenEndpoint.postAccessToken(..))")
    public Object handleControllerMethod(ProceedingJoinPoint pjp) throws Throwable {
        // 返回值
        AjaxResult ajaxResult = null;
        try {
            // Runs the real token endpoint; credential failures it throws are handled by the catch
            // block below.
            Object proceed = pjp.proceed();
            if(proceed != null){
                @SuppressWarnings("unchecked")
                ResponseEntity<OAuth2AccessToken> responseEntity = (ResponseEntity<OAuth2AccessToken>) proceed;
                OAuth2AccessToken oauth2AccessToken = responseEntity.getBody();
                if(responseEntity.getStatusCode().is2xxSuccessful() && oauth2AccessToken != null){
                    LinkedHashMap<String,Object> resultMap = new LinkedHashMap<>();
                    resultMap.put("access_token", oauth2AccessToken.getValue());
                    resultMap.put("token_type", oauth2AccessToken.getTokenType());
                    // Scopes are joined with single spaces, so {read, write} becomes "read write"
                    // in the set's iteration order.
                    resultMap.put("scope", String.join(" ",oauth2AccessToken.getScope()));
                    // Despite the key name, this holds the expiration as a formatted date-time,
                    // not a number of seconds.
                    resultMap.put("expires_in", LocalDateUtil.format(LocalDateUtil.asLocalDateTime(oauth2AccessToken.getExpiration()), LocalDateUtil.DATE_TIME_PATTERN));
                    if (oauth2AccessToken.getRefreshToken() != null) {
                        resultMap.put("refresh_token", oauth2AccessToken.getRefreshToken().getValue());
                    }
                    // Deleting both keys means the next failure for this user starts counting
                    // again at 1.
                    String username = getParamValue(pjp, "username");
                    redisUtil.deleteObject(username + "_login_retry_time");
                    redisUtil.deleteObject(username + "_login_lock_time");
                    ajaxResult = AjaxResult.success("登录成功", resultMap);
                }else{
                    log.error("Auth Error: {}",responseEntity.getStatusCode());
                    Map<String,Object> result = getBackResult(getParamValue(pjp, "username"), getParamValue(pjp, "sources"));
                    ajaxResult = AjaxResult.failure(ResultCode.USER_LOGIN_ERROR,result);
                }
            }
        } catch (Exception e){
            log.error("Auth Error: {}",e.getMessage());
            Map<String,Object> result = getBackResult(getParamValue(pjp, "username"), getParamValue(pjp, "sources"));
            ajaxResult = AjaxResult.failure(ResultCode.USER_LOGIN_ERROR,e.getMessage(),result);
        }
        // The status is always 200, so callers must check the AjaxResult to tell success from
        // failure.
        return ResponseEntity.status(200).body(ajaxResult);
    }

    /**
     * Increments the user's failure count and returns optional captcha_enable and sms_enable
     * flags. An empty username yields an empty map and leaves Redis untouched.
     */
    private Map<String,Object> getBackResult(String username, String sources){
        Map<String,Object> resultMap = new HashMap<>(2);
        if(StringsUtil.isEmpty(username)){
            return resultMap;
        }
        String loginRetryCacheKey = username + "_login_retry_time";
        String loginRetryParamKey = "system.password.retry.time";
        String loginLockCacheKey = username + "_login_lock_time";
        String loginLockParamKey = "system.password.lock.minutes";
        String loginVerifySourcesParamKey = "system.login.verify.sources";
        String loginCaptchaEnableParamKey = "system.login.captcha.enable";
        String loginCaptchaEnableRetryParamKey = "system.login.captcha.password.retry_time";
        String loginSmsCodeEnableParamKey = "system.login.smscode.enable";
        String loginSmsCodeEnableRetryParamKey = "system.login.smscode.password.retry_time";
        Object loginRetryTimeObj = redisUtil.get(loginRetryCacheKey);
        // The stored count plus one is this attempt's number: a stored 2 gives 3, and an absent
        // key gives 1.
        int loginRetryTime = loginRetryTimeObj == null?1:Integer.parseInt(String.valueOf(loginRetryTimeObj)) + 1;
        // 获取登录验证哪些方式
        SysParams loginVerifySourcesParam = paramsService.getParamByKey(loginVerifySourcesParamKey);
        // This is a substring test on the configured value, and an empty sources string always
        // matches because String.contains("") is true.
        if(loginVerifySourcesParam != null && loginVerifySourcesParam.getParamValue().contains(sources)){
            // 验证码方式
            SysParams captchaEnableParam = paramsService.getParamByKey(loginCaptchaEnableParamKey);
            // A null parameter value here would throw from trim(), which is then propagated out of
            // the advice.
            if(captchaEnableParam != null && Boolean.parseBoolean(captchaEnableParam.getParamValue().trim())){
                SysParams captchaEnableRetryParam = paramsService.getParamByKey(loginCaptchaEnableRetryParamKey);
                if(captchaEnableRetryParam != null) {
                    int enableCaptchaRetry = Integer.parseInt(captchaEnableRetryParam.getParamValue());
                    // With a threshold of 3, the flag first appears on the third consecutive
                    // failure.
                    if (loginRetryTime >= enableCaptchaRetry) {
                        resultMap.put("captcha_enable", true);
                    }
                }
            }
            // 手机验证码方式
            SysParams smsCodeEnableParam = paramsService.getParamByKey(loginSmsCodeEnableParamKey);
            if(smsCodeEnableParam != null && Boolean.parseBoolean(smsCodeEnableParam.getParamValue().trim())){
                SysParams smsCodeEnableRetryParam = paramsService.getParamByKey(loginSmsCodeEnableRetryParamKey);
                if(smsCodeEnableRetryParam != null) {
                    int enableSmsCodeRetry = Integer.parseInt(smsCodeEnableRetryParam.getParamValue());
                    if (loginRetryTime >= enableSmsCodeRetry) {
                        resultMap.put("sms_enable", true);
                    }
                }
            }
        }

        SysParams retryParam = paramsService.getParamByKey(loginRetryParamKey);
        SysParams lockParam = paramsService.getParamByKey(loginLockParamKey);
        // The count is only persisted when both settings exist; otherwise every failure is
        // reported as attempt 1.
        if(retryParam != null && lockParam != null){
            int settingRetryTime = Integer.parseInt(retryParam.getParamValue().trim());
            int settingLockMinutes = Integer.parseInt(lockParam.getParamValue().trim());
            // With retry 5 and lock 30, the fifth failure writes the current time string under the
            // lock key for 30 minutes.
            if(loginRetryTime >= settingRetryTime){
                redisUtil.setCacheObject(loginLockCacheKey, LocalDateUtil.getLocalDateTimeStr(), settingLockMinutes, TimeUnit.MINUTES);
            }
            // Each failure rewrites the counter with a fresh TTL, so the count expires the lock
            // period after the latest failure.
            redisUtil.setCacheObject(loginRetryCacheKey, loginRetryTime, settingLockMinutes, TimeUnit.MINUTES);
        }
        return resultMap;
    }

    /**
     * Pairs the advised method's parameter names with its runtime arguments to find the
     * "parameters" map. The named entry is returned as a string, or "" if it is absent.
     */
    private String getParamValue(ProceedingJoinPoint pjp, String paramName){
        Map<String, Object> paramMap = new HashMap<>(2);
        Object[] values = pjp.getArgs();
        String[] names = ((CodeSignature) pjp.getSignature()).getParameterNames();
        for (int i = 0; i < names.length; i++) {
            paramMap.put(names[i], values[i]);
        }
        // 登录校验参数
        @SuppressWarnings("unchecked")
        Map<String,Object> parameters = (Map<String,Object>) paramMap.get("parameters");
        // Any value type is converted with toString().
        return  parameters.getOrDefault(paramName,"").toString();
    }

}
