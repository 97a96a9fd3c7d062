/*
 * Implements login, registration, password reset, logout and token refresh, with protection
 * against repeated failed logins. Failure counts and lock timestamps for each username live in the
 * EhCache "basic_cache" region. Thresholds, lock length and the captcha/SMS switches come from
 * system parameters read on every call. login runs the lock, captcha and SMS checks before Spring
 * Security authentication. On success it issues and stores an access/refresh token pair and clears
 * the counters. On any failure getReturnResult raises the counter, may set a lock, and returns
 * flags telling the client which extra code to send next time.
 */
package com.lorvotix.cloud.api.service.impl;

import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.admin.entity.SysVerify;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.admin.service.SysUserTokenService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.admin.service.SysVerifyService;
import com.lorvotix.cloud.api.dto.LoginDto;
import com.lorvotix.cloud.api.dto.RegisterDto;
import com.lorvotix.cloud.api.dto.ResetPassDto;
import com.lorvotix.cloud.api.service.SecurityService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginSource;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.model.Claims;
import com.lorvotix.cloud.common.model.LoginRes;
import com.lorvotix.cloud.common.utils.JwtUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.cache.EhCacheUtil;
import com.lorvotix.cloud.common.utils.date.LocalDateUtil;
import com.lorvotix.cloud.extension.UserDetail;
import com.lorvotix.cloud.logs.manager.AsyncManager;
import com.lorvotix.cloud.logs.manager.factory.AsyncFactory;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

@Service("SecurityService")
public class SecurityServiceImpl implements SecurityService {


    //存在EhCache中的登录重试次数key的后缀
    private static final String LOGIN_RETRY_CACHE_KEY_SUFFIX = "_login_retry_time";
    //存在EhCache中的登录锁定时间key的后缀
    private static final String LOGIN_LOCK_CACHE_KEY_SUFFIX = "_login_lock_time";
    //登录允许的失败重试次数的参数key
    private static final String LOGIN_RETRY_PARAM_KEY = "system.password.retry.time";
    //登录重试失败超次数后锁定的时长(单位:分钟 )的参数key
    private static final String LOGIN_LOCK_PARAM_KEY = "system.password.lock.minutes";
    //开启登录验证的登录来源渠道param_key
    private static final String LOGIN_VERIFY_SOURCES_PARAM_KEY = "system.login.verify.sources";
    //开启登录图片验证码的参数key
    private static final String LOGIN_CAPTCHA_ENABLE_PARAM_KEY = "system.login.captcha.enable";
    //登录时需要输入图片验证码的最低登录失败次数
    private static final String LOGIN_CAPTCHA_ENABLE_RETRY_PARAM_KEY = "system.login.captcha.password.retry_time";
    //开启短信验证登录的参数key
    private static final String LOGIN_SMS_CODE_ENABLE_PARAM_KEY = "system.login.smscode.enable";
    //短信验证码登录时需要输入短信验证码的最低登录失败次数
    private static final String LOGIN_SMS_CODE_ENABLE_RETRY_PARAM_KEY = "system.login.smscode.password.retry_time";

    /**
     * Both fields use the cache key scheme username + suffix in "basic_cache" only indirectly;
     * they are field-injected, while the four services below come through the constructor.
     */
    @Resource
    private AuthenticationManager authenticationManager;

    @Resource
    private SysUserLoginService sysUserLoginService;

    private final SysUsersService sysUsersService;

    private final SysParamsService sysParamsService;

    private final SysVerifyService sysVerifyService;

    private final SysUserTokenService sysUserTokenService;

    public SecurityServiceImpl(SysUsersService sysUsersService, SysParamsService sysParamsService, SysVerifyService sysVerifyService, SysUserTokenService sysUserTokenService) {
        this.sysUsersService = sysUsersService;
        this.sysParamsService = sysParamsService;
        this.sysVerifyService = sysVerifyService;
        this.sysUserTokenService = sysUserTokenService;
    }

    @Override
    public LoginRes login(LoginDto loginDto) {
        // Every exception, including those thrown by the three checks, lands in the catch, so a
        // lock rejection or a wrong captcha also counts as a failed attempt. checkLoginAllow runs
        // first so that an expired lock has already removed the failure counter before the captcha
        // and SMS checks read it.
        try {
            //检查用户是否允许登录
            checkLoginAllow(loginDto);
            //检查是否需要输入并校验图片验证码
            checkLoginCaptcha(loginDto);
            //检查是否需要输入并校验短信验证码
            checkLoginSmsCode(loginDto);

            UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(loginDto.getUsername(), loginDto.getPassword());
            // Attaching the whole DTO as details makes fields beyond username and password
            // reachable from the authentication step.
            authenticationToken.setDetails(loginDto);
            Authentication authentication = authenticationManager.authenticate(authenticationToken);
            // The principal is cast to UserDetail; the claims carry the user id, the user name and
            // every granted authority string as roles.
            UserDetail userDetail = (UserDetail) authentication.getPrincipal();
            Claims claims = new Claims();
            claims.setUserId(userDetail.getUsers().getUserId());
            claims.setUserName(userDetail.getUsers().getUserName());
            claims.setUserRoles(userDetail.getAuthorities().stream().map(GrantedAuthority::getAuthority).toList());
            LoginRes loginResult = new LoginRes();
            loginResult.setAccessToken(JwtUtil.createAccessToken(claims));
            // getExp is read after createAccessToken has been called with the same claims object.
            loginResult.setExpiresIn(claims.getExp());
            loginResult.setRefreshToken(JwtUtil.createRefreshToken(claims));
            // The pair is persisted so that logout and refreshToken can later find the record by
            // access or refresh token.
            sysUserTokenService.insertUserToken(claims.getUserId(), loginResult.getAccessToken(), loginResult.getRefreshToken());
            AsyncManager.me().execute(AsyncFactory.recordLoginInfo(loginDto.getUsername(), "0", "登录成功"));

            String username = loginDto.getUsername();
            // A successful login removes both the failure counter and any lock entry for this
            // username.
            EhCacheUtil.deleteCacheValue("basic_cache", username + LOGIN_RETRY_CACHE_KEY_SUFFIX);
            EhCacheUtil.deleteCacheValue("basic_cache", username + LOGIN_LOCK_CACHE_KEY_SUFFIX);
            return loginResult;
        } catch (Exception e) {
            // The failure is logged asynchronously with status "1" and the exception message.
            // getReturnResult then updates the counters, and its flag map travels with the new
            // ServiceException.
            AsyncManager.me().execute(AsyncFactory.recordLoginInfo(loginDto.getUsername(), "1", e.getMessage()));
            throw new ServiceException(ResultCode.USER_LOGIN_ERROR, e.getMessage(), getReturnResult(loginDto));
        }
    }

    /**
     * 提前检查用户是否可以允许登录
     */
    private void checkLoginAllow(LoginDto loginDto) {
        // Throws while the username is locked and otherwise returns. When a lock has run its full
        // time, it is removed together with the failure counter, so counting starts again from
        // zero.
        String loginLockCacheKey = loginDto.getUsername() + LOGIN_LOCK_CACHE_KEY_SUFFIX;
        Object loginLockTimeObj = EhCacheUtil.getCacheValue("basic_cache", loginLockCacheKey);
        //从系统参数中获取允许的错误登录锁定时间（即锁定多少分钟）
        SysParams lockParam = sysParamsService.getParamByKey(LOGIN_LOCK_PARAM_KEY);

        // A stored lock is ignored when the lock-minutes parameter is missing. A non-numeric
        // parameter makes parseLong throw, which login reports as a login failure.
        if (loginLockTimeObj != null && lockParam != null) {
            //当前时间距离上次锁定账号的时间,间隔了多少分钟
            long loginLockedMinutes = LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(),
                    LocalDateUtil.parseLocalDateTime(String.valueOf(loginLockTimeObj), LocalDateUtil.DATE_TIME_PATTERN), ChronoUnit.MINUTES);
            //从系统参数中获取允许的错误登录锁定时间（即锁定多少分钟）
            long settingLockedMinutes = Long.parseLong(lockParam.getParamValue().trim());
            // Example: with a lock length of 30 and 12 minutes since the stored lock time, the
            // user is told to retry in 18 minutes. At 30 minutes or more, the lock entry is
            // dropped.
            if (loginLockedMinutes >= settingLockedMinutes) {
                //如果用户被锁定的时间到了，即可认为已经解锁，解锁意味着删除ehcache中存放的锁定时间和失败次数
                EhCacheUtil.deleteCacheValue("basic_cache", loginLockCacheKey);
                // The counter is cleared as well, so the first attempt after unlocking needs no
                // captcha or SMS code.
                EhCacheUtil.deleteCacheValue("basic_cache", loginDto.getUsername() + LOGIN_RETRY_CACHE_KEY_SUFFIX);
            } else {
                String message = "登录失败次数达到上限，请" + (settingLockedMinutes - loginLockedMinutes) + "分钟后再试";
                throw new ServiceException(ResultCode.USER_LOGIN_ERROR, message);
            }
        }
    }

    /**
     * 用户登录失败需要输入的验证码
     */
    private void checkLoginCaptcha(LoginDto loginDto) {
        //获取当前登录用户登录失败的次数，该重试次数从EhCache中获取
        String loginRetryCacheKey = loginDto.getUsername() + LOGIN_RETRY_CACHE_KEY_SUFFIX;
        // This is the count that getReturnResult wrote after earlier failures, stored as a decimal
        // string.
        Object loginRetryTimeObj = EhCacheUtil.getCacheValue("basic_cache", loginRetryCacheKey);
        if (loginRetryTimeObj == null) {
            //如果当前登录用户没有登录失败的记录，很明显无需验证码，直接放行
            //如果存在该记录，则表示该用户还在登录失败的统计次数内，达到上限后用户会被锁定
            return;
        }
        //从系统参数表中获取允许输入验证码的系统(登录来源渠道)
        SysParams loginVerifySourcesParam = sysParamsService.getParamByKey(LOGIN_VERIFY_SOURCES_PARAM_KEY);
        // The source is normalised by getLoginSource and matched as a substring of the configured
        // value, so one parameter string can list several sources.
        if (loginVerifySourcesParam == null
                || !loginVerifySourcesParam.getParamValue().contains(getLoginSource(loginDto))) {
            //如果这里找不到配置的数据，或者用户登录的渠道不在允许的参数值内，则无需输入验证码
            return;
        }

        //从系统参数表中获取是否允许输入图片校验开关参数
        SysParams captchaEnableParam = sysParamsService.getParamByKey(LOGIN_CAPTCHA_ENABLE_PARAM_KEY);
        if (captchaEnableParam == null
                || !Boolean.parseBoolean(captchaEnableParam.getParamValue().trim())) {
            //如果这里找不到配置的数据，或已被系统管理员设置禁用,则无需输入图片验证码
            return;
        }

        //从系统参数表中获取允许输入图片登录验证码的登录失败最大次数。
        //如果输入次数太多，往往需要给用户再添加一个图片校验码，让其继续重试
        SysParams captchaEnableRetryParam = sysParamsService.getParamByKey(LOGIN_CAPTCHA_ENABLE_RETRY_PARAM_KEY);
        if (captchaEnableRetryParam == null) {
            //如果这里找不到配置的数据，则跳过验证码检查
            return;
        }
        int enableCaptchaRetry = Integer.parseInt(captchaEnableRetryParam.getParamValue());
        // Example: with a threshold of 3, the third failure stores 3. On the next attempt 3 < 3 is
        // false, so that attempt must carry both captcha and checkKey.
        if (Integer.parseInt(String.valueOf(loginRetryTimeObj)) < enableCaptchaRetry) {
            //如果登录次数不足指定的默认最低次数则无需输入图片验证码
            return;
        } else if (StringsUtil.isEmpty(loginDto.getCaptcha())
                || StringsUtil.isEmpty(loginDto.getCheckKey())) {
            //需要输入验证码但是没输入，则抛出异常
            String message = "验证码错误，请核对";
            throw new ServiceException(ResultCode.USER_LOGIN_ERROR, message);
        }

        //前端会把验证码图片和校验码记录分别以图片和checkKey的形式传送给后端
        //checkKey用于在EhCache中记录图片验证码的真实值
        //前端需要输入的就是这里的真实值，如果输入错误，就校验失败
        String captcha = loginDto.getCaptcha();
        String checkKey = loginDto.getCheckKey();
        //checkKey是EhCache中的key，captcha是EhCache中该key对应的value值
        if (StringsUtil.isNotEmpty(captcha) && StringsUtil.isNotEmpty(checkKey)) {
            Object checkCode = EhCacheUtil.getCacheValue("basic_cache", checkKey);
            // The user's text is lowercased and compared with the cached object, so a match needs
            // a lowercase String stored under checkKey. An expired or already used key yields null
            // and fails. The entry is deleted on success, so each captcha can pass once.
            if (captcha.toLowerCase().equals(checkCode)) {
                //校验码验证成功，删除缓存中的数据
                EhCacheUtil.deleteCacheValue("basic_cache", checkKey);
                return;
            }
        }
        //验证码错误，抛出异常提醒用户
        String message = "验证码错误，请核对";
        // Reached both for a wrong code and for a missing cache entry.
        throw new ServiceException(ResultCode.USER_LOGIN_ERROR, message);
    }

    /**
     * 用户登录失败后是否需要输入短信验证码
     */
    private void checkLoginSmsCode(LoginDto loginDto) {
        //获取当前登录用户登录失败的次数，该重试次数从EhCache中获取
        String loginRetryCacheKey = loginDto.getUsername() + LOGIN_RETRY_CACHE_KEY_SUFFIX;
        // Same gating as the captcha check: a failure counter, a listed source, an enabled switch
        // and a reached threshold must all hold before an SMS code is demanded.
        Object loginRetryTimeObj = EhCacheUtil.getCacheValue("basic_cache", loginRetryCacheKey);
        if (loginRetryTimeObj == null) {
            //如果当前登录用户没有登录失败的记录，很明显无需验证码，直接放行
            //如果存在该记录，则表示该用户还在登录失败的统计次数内，达到上限后用户会被锁定
            return;
        }
        //从系统参数表中获取允许输入验证码的系统(登录来源渠道)
        SysParams loginVerifySourcesParam = sysParamsService.getParamByKey(LOGIN_VERIFY_SOURCES_PARAM_KEY);
        if (loginVerifySourcesParam == null
                || !loginVerifySourcesParam.getParamValue().contains(getLoginSource(loginDto))) {
            //如果这里找不到配置的数据，或者用户登录的渠道不在允许的参数值内，则无需输入验证码
            return;
        }

        //从系统参数表中获取是否允许输入短信校验开关参数
        SysParams smsCodeEnableParam = sysParamsService.getParamByKey(LOGIN_SMS_CODE_ENABLE_PARAM_KEY);
        if (smsCodeEnableParam == null
                || !Boolean.parseBoolean(smsCodeEnableParam.getParamValue().trim())) {
            //如果这里找不到配置的数据，或已被系统管理员设置禁用,则无需输入短信验证码
            return;
        }

        //从系统参数表中获取允许输入短信登录验证码的登录失败最大次数。
        //如果输入次数太多，往往需要给用户再添加一个短信验证码，让其继续重试
        SysParams smsCodeEnableRetryParam = sysParamsService.getParamByKey(LOGIN_SMS_CODE_ENABLE_RETRY_PARAM_KEY);
        if (smsCodeEnableRetryParam == null) {
            //如果这里找不到配置的数据，则跳过短信验证码检查
            return;
        }
        int enableSmsCodeRetry = Integer.parseInt(smsCodeEnableRetryParam.getParamValue());
        if (Integer.parseInt(String.valueOf(loginRetryTimeObj)) < enableSmsCodeRetry) {
            //如果登录次数不足指定的默认最低次数则无需输入短信验证码
            return;
        } else if (StringsUtil.isEmpty(loginDto.getMobile())
                || StringsUtil.isEmpty(loginDto.getSmsCode())) {
            //需要输入短信验证码但是没输入，则抛出异常
            String message = "短信验证码错误，请核对";
            throw new ServiceException(ResultCode.USER_LOGIN_ERROR, message);
        }

        //短信验证码与手机号对应，从验证码记录中获取；手机号须是该登录账号绑定的手机号
        String mobile = loginDto.getMobile();
        String smsCode = loginDto.getSmsCode();
        // The submitted mobile must equal the account of the MOBILE login record belonging to the
        // user behind the username. An unknown username, or a user without such a record, leaves
        // mobileLogin null, and the check then fails.
        SysUserLogin userLogin = sysUserLoginService.getUserLoginByAccount(loginDto.getUsername());
        SysUserLogin mobileLogin = userLogin == null ? null
                : sysUserLoginService.getUserLoginByAccountType(userLogin.getUserId(), UserLoginType.MOBILE.getValue());
        // The verification record is looked up by login code type and mobile. The code must match
        // exactly, and its creation time must be less than 10 minutes ago.
        if (StringsUtil.isNotEmpty(mobile) && StringsUtil.isNotEmpty(smsCode)
                && mobileLogin != null && mobile.equals(mobileLogin.getLoginAccount())) {
            //当前登录使用该手机号对应的短信验证码
            SysVerify verify = sysVerifyService.findVerify(VerifyCodeType.LOGIN.getValue(), mobile);
            //短信验证码与数据库中的一致，且有效期在10分钟内才能校验成功
            if (verify != null
                    && verify.getVerifyCode().equals(smsCode)
                    && LocalDateUtil.getChronoUnitBetween(LocalDateTime.now(),
                    verify.getCreateTime(), ChronoUnit.MINUTES) < 10) {
                //验证码校验成功，删除该验证码信息
                sysVerifyService.deleteVerify(VerifyCodeType.LOGIN.getValue(), mobile);
                // The record was deleted just before returning, so the same code cannot complete a
                // second login.
                return;
            }
        }
        //验证码错误，抛出异常提醒用户
        String message = "短信验证码错误，请核对";
        throw new ServiceException(ResultCode.USER_LOGIN_ERROR, message);
    }

    /**
     * 登录来源渠道：不是已知渠道的值按默认的网页端处理，免得客户端以任意来源跳过验证码校验
     */
    private String getLoginSource(LoginDto loginDto) {
        // The DTO's source is returned only when it equals one of the UserLoginSource values. Null
        // or any other value becomes the WEB value, so the source-list check is always made
        // against a known channel.
        return Arrays.stream(UserLoginSource.values()).map(UserLoginSource::getValue)
                .filter(source -> source.equals(loginDto.getLoginSource()))
                .findFirst().orElse(UserLoginSource.WEB.getValue());
    }

    /**
     * 抛出认证异常时，做一些必要的数据附加，用于自定义返回结果
     *
     * @param loginDto 登录参数
     */
    private Map<String, Object> getReturnResult(LoginDto loginDto) {
        //返回一些用于前端处理逻辑的数据结果
        Map<String, Object> resultMap = new HashMap<>(2);
        // Without a username nothing is counted and an empty map is returned.
        String username = loginDto.getUsername();
        if (StringsUtil.isEmpty(username)) {
            return resultMap;
        }
        //获取该用户本次登录失败的次数，并在下面结果中+1覆盖写入缓存中
        String loginRetryCacheKey = username + LOGIN_RETRY_CACHE_KEY_SUFFIX;
        Object loginRetryTimeObj = EhCacheUtil.getCacheValue("basic_cache", loginRetryCacheKey);
        // The count includes the current failure: no entry gives 1, and a stored 4 gives 5.
        int loginRetryTime = loginRetryTimeObj == null ? 1 : Integer.parseInt(String.valueOf(loginRetryTimeObj)) + 1;

        //从系统参数表中获取允许输入验证码的系统(登录的来源渠道)
        SysParams loginVerifySourcesParam = sysParamsService.getParamByKey(LOGIN_VERIFY_SOURCES_PARAM_KEY);
        // The flags use this new count with an inclusive comparison, which is exactly what
        // checkLoginCaptcha and checkLoginSmsCode will see on the next attempt.
        if (loginVerifySourcesParam != null
                && loginVerifySourcesParam.getParamValue().contains(getLoginSource(loginDto))) {
            //获取是否开启验证码登录
            boolean captchaEnabled = isParamEnabled(LOGIN_CAPTCHA_ENABLE_PARAM_KEY);
            if (captchaEnabled) {
                //检查当前登录失败次数，是否能输入图片验证码,满足则返回值加入captcha_enable=true
                if (isRetryLimitReached(loginRetryTime, LOGIN_CAPTCHA_ENABLE_RETRY_PARAM_KEY)) {
                    resultMap.put("captcha_enable", true);
                }
            }

            //同上，获取是否开启短信验证登录
            boolean smsCodeEnabled = isParamEnabled(LOGIN_SMS_CODE_ENABLE_PARAM_KEY);
            if (smsCodeEnabled) {
                //检查当前登录失败次数，是否能输入短信验证码,满足则返回值加入mobile_enable=true
                if (isRetryLimitReached(loginRetryTime, LOGIN_SMS_CODE_ENABLE_RETRY_PARAM_KEY)) {
                    resultMap.put("mobile_enable", true);
                }
            }
        }
        //检查登录次数是否已超限，达到被锁定的结果
        //从系统参数表中获取允许的登录失败最大次数
        SysParams retryParam = sysParamsService.getParamByKey(LOGIN_RETRY_PARAM_KEY);
        //从系统参数表中获取允许的错误登录锁定时间（即锁定多少分钟）
        SysParams lockParam = sysParamsService.getParamByKey(LOGIN_LOCK_PARAM_KEY);
        // The counter is written only when both the retry and lock parameters exist. Otherwise
        // this class never stores it, and the captcha and SMS checks, which need it, stay
        // inactive.
        if (retryParam != null && lockParam != null) {
            EhCacheUtil.setCacheValue("basic_cache", loginRetryCacheKey, String.valueOf(loginRetryTime));
            // Example: with a retry limit of 5, the sixth failure (6 > 5) stores the current time
            // as the lock. While a lock entry exists, later failures keep counting but do not move
            // the lock time.
            if (loginRetryTime > Integer.parseInt(retryParam.getParamValue().trim())
                    && EhCacheUtil.getCacheValue("basic_cache", username + LOGIN_LOCK_CACHE_KEY_SUFFIX) == null) {
                // 如果登录过程中失败的次数，超出了最大锁定次数配置，则锁定该用户(已锁定时不再刷新锁定时间)
                EhCacheUtil.setCacheValue("basic_cache",
                        username + LOGIN_LOCK_CACHE_KEY_SUFFIX,
                        LocalDateUtil.getLocalDateTimeStr());
            }
        }
        // Holds at most two flags, captcha_enable and mobile_enable, each set to true.
        return resultMap;
    }

    /**
     * 某些开关类控制项是否开启，用于用户输入多少次密码错误，是否能够输入额外输入验证码 或 短信验证码
     * 在系统参数表中，该值true或false是否开启，与输入验证错误次数能够共同作用
     */
    private boolean isParamEnabled(String enableParamKey) {
        // A missing parameter counts as disabled. The value is trimmed and parsed with
        // Boolean.parseBoolean, so only "true", in any letter case, enables it.
        SysParams paramEnabled = sysParamsService.getParamByKey(enableParamKey);
        return paramEnabled != null && Boolean.parseBoolean(paramEnabled.getParamValue().trim());
    }

    /**
     * 检验是否达到允许输入图片验证码或短信验证码的密码错次数
     */
    private boolean isRetryLimitReached(int loginRetryTime, String retryParamKey) {
        // A missing threshold parameter counts as not reached, and the comparison includes the
        // threshold itself.
        SysParams enableRetryParam = sysParamsService.getParamByKey(retryParamKey);
        // 如果登录次数达到默认最低的要求，则也能输入验证码登录
        return enableRetryParam != null
                && loginRetryTime >= Integer.parseInt(enableRetryParam.getParamValue());
    }


    @Override
    public void register(RegisterDto registerDto) {
        // Only the MOBILE login type is accepted. The username, mobile, SMS code and both password
        // fields are passed unchanged to sysUsersService; any other type is rejected with
        // PARAM_IS_INVALID.
        if (UserLoginType.MOBILE.getValue().equals(registerDto.getRegisterType())) {
            sysUsersService.registerAccountForUserMobile(registerDto.getUsername(),
                    registerDto.getMobile(), registerDto.getSmsCode(),
                    registerDto.getPassword(), registerDto.getPassword2());
        } else {
            //只支持手机号码注册, 其他注册方式不能答复成功
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "不支持的注册方式");
        }
    }

    @Override
    public void resetPassword(ResetPassDto resetPassDto) {
        // Everything, including how resetType and the captcha are handled, is left to
        // sysUsersService.
        sysUsersService.resetUserPassForCaptcha(resetPassDto.getResetType(),
                resetPassDto.getUsername(), resetPassDto.getCaptcha(),
                resetPassDto.getPassword(), resetPassDto.getPassword2());
    }

    @Override
    public void logout(String token) {
        // Logging out with an unknown token does nothing. A found token's stored record is deleted
        // by its access token.
        SysUserToken sysUserToken = sysUserTokenService.findByAccessToken(token);
        if (sysUserToken != null) {
            sysUserTokenService.deleteByAccessToken(token);
        }
    }

    @Override
    public LoginRes refreshToken(String refreshToken) throws ServiceException {
        // The refresh token must still be on record. One already replaced by an earlier refresh no
        // longer matches the stored record and is rejected with INVALID_REFRESH_TOKEN before any
        // JWT checks.
        SysUserToken sysUserToken = sysUserTokenService.findByRefreshToken(refreshToken);
        if (sysUserToken == null) {
            throw new ServiceException(ResultCode.INVALID_REFRESH_TOKEN);
        }
        // The new pair is built from the claims read back from the refresh token, not from a fresh
        // user lookup.
        Claims claims = JwtUtil.verifyToken(refreshToken, true);
        LoginRes loginResult = new LoginRes();
        loginResult.setAccessToken(JwtUtil.createAccessToken(claims));
        loginResult.setExpiresIn(claims.getExp());
        loginResult.setRefreshToken(JwtUtil.createRefreshToken(claims));
        //旧的访问令牌已被替换，从缓存中移除
        EhCacheUtil.deleteCacheValue("system_token_cache", "token_" + sysUserToken.getAccessToken());
        sysUserToken.setAccessToken(loginResult.getAccessToken());
        sysUserToken.setRefreshToken(loginResult.getRefreshToken());
        sysUserToken.setModifyTime(LocalDateTime.now());
        // The same record is updated in place, replacing both tokens and the modify time, so the
        // old refresh token can no longer be used.
        sysUserTokenService.update(sysUserToken);
        return loginResult;
    }
}
