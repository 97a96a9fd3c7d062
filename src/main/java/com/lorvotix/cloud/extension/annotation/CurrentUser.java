package com.lorvotix.cloud.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此注解用于将User信息注入到HandlerMethod的参数中
 * 注意：此注解仅用于解析响应客户端请求的的HandlerMethod
 */
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface CurrentUser {

}
