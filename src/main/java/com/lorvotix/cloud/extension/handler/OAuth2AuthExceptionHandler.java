/*
 * Turns Spring Security failures into JSON AjaxResult bodies written straight to the response. One
 * bean fills three roles: the OAuth2 access-denied handler for callers who lack a resource's
 * authority, the failure handler for a failed login, and the entry point for a request with no
 * usable token. Each path logs the message at error level, builds a failure AjaxResult with a
 * ResultCode, serialises it with json-lib's JSONObject and passes the string to
 * ServletUtil.renderString. None of them rethrows or calls the superclass.
 */
package com.lorvotix.cloud.extension.handler;

import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.error.OAuth2AccessDeniedHandler;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

/**
 * Oauth2异常处理
 */
@Component
public class OAuth2AuthExceptionHandler extends OAuth2AccessDeniedHandler implements AuthenticationEntryPoint, AuthenticationFailureHandler {

    private static final Logger log = LoggerFactory.getLogger(OAuth2AuthExceptionHandler.class);

    /**
     * 权限认证失败
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) {
        log.error("AccessDeniedException : {}", accessDeniedException.getMessage());
        // The superclass handle is not called, so the response holds only what
        // ServletUtil.renderString writes.
        ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.ACCESS_ERROR, "资源权限不足")).toString());
    }

    /**
     * 登录认证失败
     */
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) {
        log.error("AuthenticationException : {}", exception.getMessage());
        // The exception message is shown to the client inside parentheses; for example, "Bad
        // credentials" becomes 登录失败(Bad credentials).
        ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.USER_LOGIN_ERROR, "登录失败(" + exception.getMessage() + ")")).toString());
    }

    /**
     * 认证失败
     */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) {
        // Only the cause is tested, not authException itself. A cause of InvalidTokenException
        // gets INVALID_ACCESS_TOKEN, and any other cause, or none, gets BAD_ACCESS_TOKEN.
        if (authException.getCause() instanceof InvalidTokenException) {
            // The cause's message is logged here, not the message of the outer exception.
            log.error("InvalidTokenException : {}", authException.getCause().getMessage());
            ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.INVALID_ACCESS_TOKEN)).toString());
        } else {
            log.error("AuthenticationException : {}", authException.getMessage());
            ServletUtil.renderString(response, JSONObject.fromObject(AjaxResult.failure(ResultCode.BAD_ACCESS_TOKEN)).toString());
        }
    }

}
