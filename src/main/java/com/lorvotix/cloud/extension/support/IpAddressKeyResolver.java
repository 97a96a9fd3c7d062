/*
 * Keys rate limiting by the client IP from IpUtil.getIpAddr, so each address gets its own limit;
 * the join point is unused.
 */
package com.lorvotix.cloud.extension.support;

import com.lorvotix.cloud.common.utils.ip.IpUtil;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * IP 限流 key 获取实现（使用请求的IP作为限流的key）
 */
public class IpAddressKeyResolver implements KeyResolver {

    @Override
    public String resolve(HttpServletRequest request, ProceedingJoinPoint pjp) {
        return IpUtil.getIpAddr(request);
    }

}
