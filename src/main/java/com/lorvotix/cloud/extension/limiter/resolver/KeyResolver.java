package com.lorvotix.cloud.extension.limiter.resolver;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Picks the limiter key for a request; pjp gives access to the intercepted call.
 */
public interface KeyResolver {

	/**
	 * 从request中获取key
	 * 
	 * @param request {@link HttpServletRequest}
	 * @return key
	 */
	String resolve(HttpServletRequest request, ProceedingJoinPoint pjp);

}
