/*
 * Supplies the rate-limiter key as the client IP address that IpUtil derives from the request; the
 * join point is not used.
 */
package com.lorvotix.cloud.extension.limiter.resolver;

import com.lorvotix.cloud.common.utils.ip.IpUtil;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.stereotype.Component;

@Component
public class IpKeyResolver implements KeyResolver {
	
	/**
	 * 返回ip
	 */
	@Override
	public String resolve(HttpServletRequest request, ProceedingJoinPoint pjp) {
		return IpUtil.getIpAddr(request);
	}
	
}
