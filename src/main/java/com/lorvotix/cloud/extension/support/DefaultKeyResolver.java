/*
 * Uses the request URI, without the query string, as the rate-limit key, so every caller of one
 * path shares a limit.
 */
package com.lorvotix.cloud.extension.support;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 默认限流Key获取实现（使用请求的URI作为限流的key）
 */
public class DefaultKeyResolver implements KeyResolver {

    @Override
    public String resolve(HttpServletRequest request, ProceedingJoinPoint pjp) {
        return request.getRequestURI();
    }
}
