/*
 * Exposes login, registration, logout, token refresh and password reset as POST endpoints. Each
 * passes its request body to SecurityService and wraps the result in a success response. Every
 * endpoint is rate limited per client IP. Login, register and reset bodies go through bean
 * validation before the service is called.
 */
package com.lorvotix.cloud.api.controller;

import com.lorvotix.cloud.api.dto.LoginDto;
import com.lorvotix.cloud.api.dto.RegisterDto;
import com.lorvotix.cloud.api.dto.ResetPassDto;
import com.lorvotix.cloud.api.service.SecurityService;
import com.lorvotix.cloud.common.model.LoginRes;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.extension.limiter.annotation.RequestLimiter;
import com.lorvotix.cloud.extension.limiter.resolver.IpKeyResolver;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全认证服务功能接口控制类
 */
@RestController
@RequestMapping(value = "api/security")
@Tag(name = "安全认证接口控制类")
public class SecurityController {
    /**
     * Sole collaborator. Beyond bean validation, the controller makes no checks of its own.
     */
    private final SecurityService securityAuthService;

    public SecurityController(SecurityService securityAuthService) {
        this.securityAuthService = securityAuthService;
    }

    // 加了验证后会自动调用 validator 校验
    @PostMapping("/login")
    // 按IP维度限流，每秒只处理1个请求
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Operation(summary = "用户登录")
    public ReqResult userLogin(@Validated @RequestBody LoginDto loginDto) {
        // The result is wrapped without inspection, so a failed login has to come back from the
        // service as an exception.
        LoginRes loginResult = securityAuthService.login(loginDto);
        return ReqResult.success("登录成功", loginResult);
    }

    @PostMapping("/register")
    // 按IP维度限流，每秒只处理1个请求
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Operation(summary = "用户注册")
    public ReqResult userRegister(@Validated @RequestBody RegisterDto registerDto) {
        // On success the response carries only a message, no data.
        securityAuthService.register(registerDto);
        return ReqResult.success("注册成功");
    }

    @PostMapping("/logout")
    // 按IP维度限流，每秒只处理1个请求
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Operation(summary = "用户登出")
    public ReqResult userLogout(@RequestBody Map<String, String> parameters) {
        // The body is read as a plain map without validation, so a missing accessToken key passes
        // null to the service.
        securityAuthService.logout(parameters.get("accessToken"));
        return ReqResult.success("登出成功");
    }

    @PostMapping("/token/refresh")
    // 按IP维度限流，每秒只处理1个请求
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Operation(summary = "刷新令牌")
    public ReqResult userRefreshToken(@RequestBody Map<String, String> parameters) {
        // As with logout, a missing refreshToken key reaches the service as null. The returned
        // LoginRes is sent back like a login result.
        LoginRes loginResult = securityAuthService.refreshToken(parameters.get("refreshToken"));
        return ReqResult.success("刷新成功", loginResult);
    }

    @PostMapping("/password/reset")
    // 按IP维度限流，每秒只处理1个请求
    @RequestLimiter(keyResolver = IpKeyResolver.class, permitsPerSecond = 1.0)
    @Operation(summary = "密码重置")
    public ReqResult userPasswordReset(@Validated @RequestBody ResetPassDto resetPassDto) {
        // Only bean validation on ResetPassDto runs before this call.
        securityAuthService.resetPassword(resetPassDto);
        return ReqResult.success("重置成功");
    }
}
