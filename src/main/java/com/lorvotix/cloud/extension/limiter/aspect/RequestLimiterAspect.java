/*
 * Applies a per-key rate limit to methods marked with RequestLimiter. For each call, the
 * annotation's KeyResolver bean turns the current request and join point into a key, and a Guava
 * RateLimiter is fetched or created for that key. The call proceeds only if a permit arrives
 * within the annotation's timeout; otherwise a failure result with the annotation's message is
 * returned instead of the method's value.
 */
package com.lorvotix.cloud.extension.limiter.aspect;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.RateLimiter;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.extension.limiter.annotation.RequestLimiter;
import com.lorvotix.cloud.extension.limiter.resolver.KeyResolver;

import java.lang.reflect.Method;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 请求限制切面
 */
@Aspect
@Component
public class RequestLimiterAspect implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(RequestLimiterAspect.class);

    /**
     * The context is static and set by Spring through setApplicationContext, and it is used only
     * to look up resolver beans.
     */
    private static ApplicationContext context;

    /**
     * Keeps one limiter per resolved key for the life of the aspect; its rate is fixed by
     * whichever annotated call first creates the limiter for that key.
     */
    private final Map<String, RateLimiter> limitMap = Maps.newConcurrentMap();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    @Around(value = "@annotation(com.lorvotix.cloud.extension.limiter.annotation.RequestLimiter)")
    public Object reqLimitCheck(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        RequestLimiter reqLimit = method.getAnnotation(RequestLimiter.class);
        if (reqLimit != null && hasRequestLimit(reqLimit, joinPoint)) {
            return ReqResult.failure(ResultCode.ACCESS_ERROR, reqLimit.message());
        }
        return joinPoint.proceed();
    }

    /**
     * Returns true when the call must be refused. With the defaults of 10 permits per second and a
     * 500 millisecond timeout, tryAcquire waits up to half a second for a permit before giving up.
     */
    private boolean hasRequestLimit(RequestLimiter requestLimiter, ProceedingJoinPoint joinPoint) {
        Class<? extends KeyResolver> keyResolverClazz = requestLimiter.keyResolver();
        KeyResolver keyResolver = context.getBean(keyResolverClazz);
        // Each resolver class must be a bean in the context, because it is fetched by type.
        String resolveKey = keyResolver.resolve(ServletUtil.getRequest(), joinPoint);

        //获取限流器
        RateLimiter rateLimiter = limitMap.computeIfAbsent(resolveKey, key -> RateLimiter.create(requestLimiter.permitsPerSecond()));

        //尝试获取限流器
        return !rateLimiter.tryAcquire(requestLimiter.timeout(), requestLimiter.timeUnit());
    }
}
