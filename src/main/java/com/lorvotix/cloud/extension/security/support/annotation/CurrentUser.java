package com.lorvotix.cloud.extension.security.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方法参数的注解，以表明它们应获取当前登录用户的信息。
 * <p>
 * 该注解用于控制器方法的参数上。
 * 它提供了一种方式来直接在方法签名中注入当前登录用户，
 * 使得实现对用户特定数据或功能的访问变得更加简单。
 * </p>
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface CurrentUser {
}
