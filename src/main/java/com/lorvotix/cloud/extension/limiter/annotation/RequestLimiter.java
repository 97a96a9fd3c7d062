package com.lorvotix.cloud.extension.limiter.annotation;

import com.lorvotix.cloud.extension.limiter.resolver.KeyResolver;
import com.lorvotix.cloud.extension.limiter.resolver.UrlKeyResolver;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 请求限制注解
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestLimiter {
    /**
     * Key Resolver
     *
     * @return KeyResolver
     */
    Class<? extends KeyResolver> keyResolver() default UrlKeyResolver.class;

    /**
     * Permits Per Second
     *
     * @return Permits
     */
    double permitsPerSecond() default 10;

    /**
     * Timeout
     *
     * @return Timeout
     */
    long timeout() default 500;

    /**
     * Time Unit
     *
     * @return Time Unit
     */
    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;

    /**
     * Request Limit Message
     *
     * @return Message
     */
    String message() default "系统繁忙,请稍后再试";
}
