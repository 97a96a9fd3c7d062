/*
 * Supplies the rate-limiter key as the request URI, so requests to one path share one key; the
 * join point is not used.
 */
package com.lorvotix.cloud.extension.limiter.resolver;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.stereotype.Component;

@Component
public class UrlKeyResolver implements KeyResolver {
	
	/**
	 * 返回uri地址
	 */
	@Override
	public String resolve(HttpServletRequest request, ProceedingJoinPoint pjp) {
		return request.getRequestURI();
	}
	
}
