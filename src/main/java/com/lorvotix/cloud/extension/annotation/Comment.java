/*
 * Marks a type or field with a descriptive text that can be read through reflection at run time;
 * the text defaults to empty.
 */
package com.lorvotix.cloud.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类或字段的说明
 *
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Comment {

    String value() default "";
}
