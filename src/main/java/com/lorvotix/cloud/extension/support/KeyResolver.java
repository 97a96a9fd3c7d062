package com.lorvotix.cloud.extension.support;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 用户自定义限流key获取方式
 */
public interface KeyResolver {

    /**
     * 获取限流key
     * @param request 当前请求
     * @param pjp 切点
     * @return key
     */
    String resolve(HttpServletRequest request, ProceedingJoinPoint pjp);
}
