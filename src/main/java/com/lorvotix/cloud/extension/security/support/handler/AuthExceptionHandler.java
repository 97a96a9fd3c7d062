/*
 * Turns Spring Security failures into JSON bodies written straight to the servlet response.
 * commence runs for a request that fails authentication, and handle runs for an authenticated
 * request that is refused access. Both log the exception message and render a ReqResult failure
 * with ResultCode.ACCESS_ERROR. They differ only in the fixed message text.
 */
package com.lorvotix.cloud.extension.security.support.handler;

import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.ServletUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * 自定义认证异常处理器
 */
@Component
public class AuthExceptionHandler implements AuthenticationEntryPoint, AccessDeniedHandler {

    private static final Logger log = LoggerFactory.getLogger(AuthExceptionHandler.class);

    /**
     * 认证异常返回的过程
     */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) {
        // The exception's own message is only logged. The client always gets the fixed text below,
        // so the exception's details stay out of the body.
        log.error("AuthenticationException : {}", authException.getMessage());
        ServletUtil.renderString(response,
                JSONObject.toJSONString(
                        ReqResult.failure(ResultCode.ACCESS_ERROR, "认证信息有误")
                )
        );
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) {
        // Same shape as commence, so a client can tell the two cases apart only by the message
        // text.
        log.error("AccessDeniedException : {}", accessDeniedException.getMessage());
        ServletUtil.renderString(response,
                JSONObject.toJSONString(
                        ReqResult.failure(ResultCode.ACCESS_ERROR, "资源权限不足")
                )
        );
    }

}
