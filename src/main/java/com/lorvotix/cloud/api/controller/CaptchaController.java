/*
 * Issues verification codes over HTTP. A picture code's answer is held in cache, while SMS and
 * email codes are sent through MsgSendHisService. getCaptcha caches the lower-cased answer under a
 * random checkKey in basic_cache and returns that key with the image, and the password-login SMS
 * endpoint later forwards that answer and key with the user name. The other SMS endpoints differ
 * only in their VerifyCodeType and template parameter key, and the email endpoints only in their
 * type. Every endpoint is rate limited, and all except getCaptcha limit per client IP.
 */
package com.lorvotix.cloud.api.controller;

import com.wf.captcha.SpecCaptcha;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.VerifyCodeType;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.UUIDUtil;
import com.lorvotix.cloud.common.utils.cache.EhCacheUtil;
import com.lorvotix.cloud.extension.limiter.annotation.RequestLimiter;
import com.lorvotix.cloud.extension.limiter.resolver.IpKeyResolver;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.monitor.msghis.service.MsgSendHisService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 验证码(图片验证码、短信验证码等)接口控制类
 */
@RestController
@RequestMapping(value = "api/captcha")
@Tag(name = "验证码接口控制类")
public class CaptchaController {
    /**
     * Only collaborator. The controller does no validation of its own and passes request values to
     * it as received.
     */
    private final MsgSendHisService msgSendHisService;

    public CaptchaController(MsgSendHisService msgSendHisService) {
        this.msgSendHisService = msgSendHisService;
    }

    /**
     * 获取随机验证码
     *
     * @return
     */
    @GetMapping("random")
    @RequestLimiter(permitsPerSecond = 5.0)
    @Operation(summary = "获取随机验证码")
    public ReqResult getCaptcha() {
        // Any failure while drawing or encoding the image becomes a SYSTEM_ERROR result, so this
        // endpoint reports errors in its body instead of throwing.
        try {
            // 验证码图片宽130、高42，位数5位
            SpecCaptcha specCaptcha = new SpecCaptcha(130, 42, 5);
            // A picture reading "aB3xY" is cached as "ab3xy", so whatever compares it must
            // lower-case the user's input the same way.
            String captchaCode = specCaptcha.text().toLowerCase();
            // 随机码
            String checkKey = UUIDUtil.getUUID();
            // basic_cache 是缓存命名空间，以checkKey为键存入验证码
            EhCacheUtil.setCacheValue("basic_cache", checkKey, captchaCode);
            // 返回验证码图片的base64码和对应的随机码
            Map<String, String> resultMap = new HashMap<>(2);
            // The client must send checkKey back with its answer, because it is the only link to
            // the cached code.
            resultMap.put("checkKey", checkKey);
            resultMap.put("imageBase64", specCaptcha.toBase64());
            return ReqResult.success("获取成功", resultMap);
        } catch (Exception e) {
            // The stack trace goes to standard error, and the caller sees only the generic
            // message.
            e.printStackTrace();
            return ReqResult.failure(ResultCode.SYSTEM_ERROR, "获取验证码出错");
        }
    }

    /**
     * 账号密码登录时获取手机验证码
     *
     * @param userName     登录用户名
     * @param captcha      验证码（图片）
     * @param checkKey     校验KEY值
     * @param mobileNumber 手机号码
     * @return
     */
    // 按IP维度限流，每秒只处理1个请求
    @GetMapping("mobile/login/password")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送账号登录手机验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "账号密码登录时获取手机验证码")
    @Parameters(value = {
            @Parameter(name = "username", description = "登录账号", in = ParameterIn.QUERY),
            @Parameter(name = "captcha", description = "随机验证码", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "checkKey", description = "校验Key值", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY)
    })
    public ReqResult sendMobileCaptchaForLoginUserName(@RequestParam("username") String userName,
                                                       @RequestParam("captcha") String captcha,
                                                       @RequestParam("checkKey") String checkKey,
                                                       @RequestParam("mobile") String mobileNumber) {

        // Same template key as the mobile-login endpoint below, since both issue LOGIN codes.
        String templateParamKey = "platform.msg.login.template";
        // Unlike the other SMS endpoints, this one also forwards the user name, the picture answer
        // and the checkKey from getCaptcha. The fixed string literal before the template key is
        // the same in every send call of this controller.
        msgSendHisService.sendMobileCode(userName, captcha, checkKey, mobileNumber, VerifyCodeType.LOGIN.getValue(),
                "4O24y24Eqw0y25H20n", templateParamKey);
        // No try block here, so a failure the service throws propagates instead of producing this
        // success result.
        return ReqResult.success("发送成功");
    }

    /**
     * 手机号码登录时获取手机验证码
     *
     * @param mobileNumber 手机号码
     * @return
     */
    @GetMapping("mobile/login/mobile")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送账号登录手机验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "手机短信登录时获取手机验证码")
    @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY)
    public ReqResult sendMobileCaptchaForLogin(@RequestParam("mobile") String mobileNumber) {
        String templateParamKey = "platform.msg.login.template";
        // Takes only the number, with no picture answer or checkKey, but uses the same LOGIN type
        // as the password-login endpoint.
        msgSendHisService.sendMobileCode(mobileNumber, VerifyCodeType.LOGIN.getValue(), "4O24y24Eqw0y25H20n",
                templateParamKey);
        return ReqResult.success("发送成功");
    }

    /**
     * 注册账号时获取手机验证码
     *
     * @param mobileNumber 手机号码
     * @return
     */
    @GetMapping("mobile/register")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送账号注册手机验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "注册账号时获取手机验证码")
    @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY)
    public ReqResult sendMobileCaptchaForRegister(@RequestParam("mobile") String mobileNumber) {
        // Register, binding, reset and authorization endpoints follow this shape, each pairing one
        // VerifyCodeType with its own key, as REGISTER pairs with platform.msg.register.template
        // here.
        String templateParamKey = "platform.msg.register.template";
        msgSendHisService.sendMobileCode(mobileNumber, VerifyCodeType.REGISTER.getValue(), "4O24y24Eqw0y25H20n",
                templateParamKey);
        return ReqResult.success("发送成功");
    }

    /**
     * 手机号码绑定时获取短信验证码
     *
     * @param mobileNumber 手机号码
     * @return
     */
    @GetMapping("mobile/binding")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送账号绑定手机验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "手机号码绑定时获取手机验证码")
    @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY)
    public ReqResult sendMobileCaptchaForBinding(@RequestParam("mobile") String mobileNumber) {
        // Binding pairs with the change template key, not one named after binding.
        String templateParamKey = "platform.msg.change.template";
        msgSendHisService.sendMobileCode(mobileNumber, VerifyCodeType.BINDING.getValue(), "4O24y24Eqw0y25H20n",
                templateParamKey);
        return ReqResult.success("发送成功");
    }

    /**
     * 账号密码重置时获取手机验证码
     *
     * @param mobileNumber 手机号码
     * @return
     */
    @GetMapping("mobile/resetpass")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送密码重置手机验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "账号密码重置时获取手机验证码")
    @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY)
    public ReqResult sendMobileCaptchaForResetPassword(@RequestParam("mobile") String mobileNumber) {
        // RESET_PASSWORD is also used by the email reset endpoint, so only the channel tells the
        // two apart.
        String templateParamKey = "platform.msg.reset.template";
        msgSendHisService.sendMobileCode(mobileNumber, VerifyCodeType.RESET_PASSWORD.getValue(), "4O24y24Eqw0y25H20n",
                templateParamKey);
        return ReqResult.success("发送成功");
    }

    /**
     * 身份认证时获取手机验证码
     *
     * @param mobileNumber 手机号码
     * @return
     */
    @GetMapping("mobile/authorize")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送身份认证手机验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "身份认证时获取手机验证码")
    @Parameter(name = "mobile", description = "手机号码", required = true, in = ParameterIn.QUERY)
    public ReqResult sendMobileCaptchaForAuthorization(@RequestParam("mobile") String mobileNumber) {
        String templateParamKey = "platform.msg.auth.template";
        // AUTHORIZATION is used only by this endpoint, paired with the auth template key.
        msgSendHisService.sendMobileCode(mobileNumber, VerifyCodeType.AUTHORIZATION.getValue(),
                "4O24y24Eqw0y25H20n", templateParamKey);
        return ReqResult.success("发送成功");
    }

    /**
     * 电子邮箱绑定时获取邮件验证码
     *
     * @param emailNumber 电子邮箱地址
     * @return
     */
    @GetMapping("email/binding")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送账号绑定邮箱验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "电子邮箱绑定时获取邮件验证码")
    @Parameter(name = "email", description = "电子邮件地址", required = true, in = ParameterIn.QUERY)
    public ReqResult sendEmailCaptchaForBinding(@RequestParam("email") String emailNumber) {
        // Email sending takes no template key, only the address, the type and the same fixed
        // literal. BINDING is shared with the SMS binding endpoint.
        msgSendHisService.sendEmailCode(emailNumber, VerifyCodeType.BINDING.getValue(), "4O24y24Eqw0y25H20n");
        return ReqResult.success("发送成功");
    }

    /**
     * 账号密码重置时获取邮件验证码
     *
     * @param emailNumber 电子邮箱地址
     * @return
     */
    @GetMapping("email/resetpass")
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Log(title = "发送重置密码邮箱验证码", businessType = BusinessTypeEnum.OTHER)
    @Operation(summary = "账号密码重置时获取邮件验证码")
    @Parameter(name = "email", description = "电子邮件地址", required = true, in = ParameterIn.QUERY)
    public ReqResult sendEmailCaptchaForResetPassword(@RequestParam("email") String emailNumber) {
        // Same type as the SMS reset endpoint. Choosing sendEmailCode instead of sendMobileCode is
        // what selects the channel.
        msgSendHisService.sendEmailCode(emailNumber, VerifyCodeType.RESET_PASSWORD.getValue(), "4O24y24Eqw0y25H20n");
        return ReqResult.success("发送成功");
    }
}
