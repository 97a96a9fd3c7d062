/*
 * Exposes the sign-in, sign-up, password-reset and sign-out endpoints under oauth. The two sign-in
 * handlers build a form of client credentials and grant fields and hand it to oauth2LoginResult.
 * That method posts the form to the configured token URL, parses the reply as a ReqResult, queues
 * a login record and returns the reply as is. Registration and password reset delegate to
 * SysUsersService and report success when the call returns. Sign-out works directly on the
 * injected TokenStore, removing the access token and any refresh token it references.
 */
package com.lorvotix.cloud.oauth.controller;

import com.alibaba.fastjson.JSONObject;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.utils.http.HttpClientResult;
import com.lorvotix.cloud.common.utils.http.HttpClientUtil;
import com.lorvotix.cloud.logs.manager.AsyncManager;
import com.lorvotix.cloud.logs.manager.factory.AsyncFactory;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登入登出接口.
 *
 */
@Tag(name = "登入登出接口")
@RestController
@RequestMapping("oauth")
public class OauthController {

    /**
     * Two credential pairs are injected. The app pair is used for password sign-in when sources is
     * app; the other pair is used for every other password sign-in and for SMS sign-in.
     */
    @Value("${security.oauth2.app_client_id}")
    private String appClientId;
    @Value("${security.oauth2.app_client_secret}")
    private String appClientSecret;
    @Value("${security.oauth2.client_id}")
    private String clientId;
    @Value("${security.oauth2.client_secret}")
    private String clientSecret;
    /**
     * This is the token endpoint that oauth2LoginResult posts each grant form to.
     */
    @Value("${security.oauth2.access_token_url}")
    private String accessTokenUrl;

    /**
     * TokenStore serves only sign-out here, while SysUsersService handles registration and
     * password reset.
     */
    private final TokenStore tokenStore;
    private final SysUsersService usersService;

    public OauthController(TokenStore tokenStore, SysUsersService usersService) {
        this.tokenStore = tokenStore;
        this.usersService = usersService;
    }

    @Log(title = "用户登录", businessType = BusinessTypeEnum.SIGNIN)
    @PostMapping("signin/password")
    @Operation(summary = "使用用户名密码方式登录")
    @Parameters({
            @Parameter(name = "username", description = "登录账号", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password", description = "账号密码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "sources", description = "登录来源", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "captcha", description = "随机验证码", in = ParameterIn.QUERY),
            @Parameter(name = "checkkey", description = "校验Key", in = ParameterIn.QUERY),
            @Parameter(name = "mobile", description = "手机号码", in = ParameterIn.QUERY),
            @Parameter(name = "smscode", description = "短信验证码", in = ParameterIn.QUERY)
    })
    public ReqResult userLoginForPassword(String username, String password, String sources,
                                           @RequestParam(value = "captcha", required = false, defaultValue = "") String captcha,
                                           @RequestParam(value = "checkkey", required = false, defaultValue = "") String checkkey,
                                           @RequestParam(value = "mobile", required = false, defaultValue = "") String mobile,
                                           @RequestParam(value = "smscode", required = false, defaultValue = "") String smscode) {

        // The initial capacity of 9 matches the nine entries put below.
        Map<String, String> paramsMap = new HashMap<>(9);
        // Only the exact string app selects the app client. A missing sources value, which is
        // null, falls through to the default client because equals is called on the literal.
        paramsMap.put("client_id", "app".equals(sources) ? this.appClientId : this.clientId);
        paramsMap.put("client_secret", "app".equals(sources) ? this.appClientSecret : this.clientSecret);
        paramsMap.put("grant_type", "password");
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        // The four optional fields default to empty strings through their RequestParam defaults,
        // so they are always present in the form and never null.
        paramsMap.put("captcha", captcha);
        paramsMap.put("checkkey", checkkey);
        paramsMap.put("mobile", mobile);
        paramsMap.put("smscode", smscode);

        // The username is passed on only for the login record; the grant itself travels in the
        // map.
        return oauth2LoginResult(username, paramsMap);
    }

    @Log(title = "用户登录", businessType = BusinessTypeEnum.SIGNIN)
    @PostMapping("signin/sms_code")
    @Operation(summary = "使用短信验证码方式登录")
    @Parameters({
            @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "smscode", description = "短信验证码", required = true, in = ParameterIn.QUERY)
    })
    public ReqResult userLoginForSmscode(String mobile, String smscode) {

        // Default capacity suffices for the five entries here. SMS sign-in always uses the default
        // client, never the app pair.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", this.clientId);
        paramsMap.put("client_secret", this.clientSecret);
        // The grant type differs from password sign-in, and no username or password is sent.
        paramsMap.put("grant_type", "sms_code");
        paramsMap.put("mobile", mobile);
        paramsMap.put("smscode", smscode);

        // The mobile number is recorded as the login name.
        return oauth2LoginResult(mobile, paramsMap);
    }

    /**
     * Posts the grant form to the token endpoint, parses the response body as ReqResult and
     * returns it to the caller unchanged after recording the outcome.
     */
    private ReqResult oauth2LoginResult(String username, Map<String, String> paramsMap) {
        // Posts paramsMap as the request form. The reply body, read through getMessage, has to be
        // JSON shaped like ReqResult, since it is parsed without looking at the HTTP status.
        HttpClientResult result = HttpClientUtil.doPost(this.accessTokenUrl, paramsMap);
        ReqResult ajaxResult = JSONObject.parseObject(result.getMessage(), ReqResult.class);
        // The login record is handed to AsyncManager for execution. Its status is Success or Error
        // according to the parsed success flag, and its message is the endpoint's message.
        AsyncManager.me().execute(AsyncFactory.recordLoginInfo(username, ajaxResult.getSuccess() ? "Success" : "Error", ajaxResult.getMessage()));
        return ajaxResult;
    }

    @Log(title = "用户注册", businessType = BusinessTypeEnum.SIGNUP)
    @PostMapping("signup/mobile")
    @Operation(summary = "使用短信验证码方式注册")
    @Parameters({
            @Parameter(name = "username", description = "用户名称", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "captcha", description = "验证码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password", description = "账号密码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password2", description = "确认密码", required = true, in = ParameterIn.QUERY)
    })
    public ReqResult userRegisterForMobile(@RequestParam String username, @RequestParam String mobile,
                                            @RequestParam String password, @RequestParam String password2,
                                            @RequestParam String captcha) {
        // The service takes captcha before password and password2, unlike this method's parameter
        // order. Success is returned whenever the call returns normally.
        this.usersService.registerAccountForUserMobile(username, mobile, captcha, password, password2);
        return ReqResult.success("注册成功");
    }

    @Log(title = "重置密码", businessType = BusinessTypeEnum.UPDATE)
    @PostMapping("reset/mobile")
    @Operation(summary = "使用短信验证码方式重置密码")
    @Parameters({
            @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "captcha", description = "验证码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password", description = "账号密码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password2", description = "确认密码", required = true, in = ParameterIn.QUERY)
    })
    public ReqResult userResetPassForMobile(String mobile, String captcha, String password, String password2) {
        // The MOBILE login type value tells the service that the identifier argument is a mobile
        // number. The email reset below shares this service method, passing EMAIL instead.
        this.usersService.resetUserPassForCaptcha(UserLoginType.MOBILE.getValue(), mobile, captcha, password, password2);
        return ReqResult.success("重置成功");
    }

    @Log(title = "重置密码", businessType = BusinessTypeEnum.UPDATE)
    @PostMapping("reset/email")
    @Operation(summary = "使用邮箱验证码方式重置密码")
    @Parameters({
            @Parameter(name = "email", description = "电子邮箱", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "captcha", description = "验证码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password", description = "账号密码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "password2", description = "确认密码", required = true, in = ParameterIn.QUERY)
    })
    public ReqResult userResetPassForEmail(String email, String captcha, String password, String password2) {
        this.usersService.resetUserPassForCaptcha(UserLoginType.EMAIL.getValue(), email, captcha, password, password2);
        return ReqResult.success("重置成功");
    }

    @Log(title = "用户登出", businessType = BusinessTypeEnum.SIGNOUT)
    @GetMapping("signout")
    @Operation(summary = "登出接口")
    @Parameter(name = "access_token", description = "访问令牌", required = true, in = ParameterIn.QUERY)
    public ReqResult userLogout(@RequestParam("access_token") String accessToken) {
        // An unknown or already removed token yields null here, and the handler still reports
        // success, so signing out twice gives the same reply.
        OAuth2AccessToken oAuth2AccessToken = this.tokenStore.readAccessToken(accessToken);
        if (oAuth2AccessToken != null) {
            // The refresh token reference is taken from the access token object already read into
            // memory, so removing the access token from the store first still leaves it readable.
            this.tokenStore.removeAccessToken(oAuth2AccessToken);
            // 令牌可能未附带刷新令牌
            if (oAuth2AccessToken.getRefreshToken() != null) {
                // The refresh token is looked up again by value; if the store no longer holds it,
                // nothing more is removed.
                OAuth2RefreshToken refreshToken = this.tokenStore.readRefreshToken(oAuth2AccessToken.getRefreshToken().getValue());
                if (refreshToken != null) {
                    this.tokenStore.removeRefreshToken(refreshToken);
                }
            }
        }
        return ReqResult.success("登出成功");
    }
}
