/*
 * Marks a String field for CustomTextValueConverter. It names either a fully qualified enum class
 * or a key=text expression. The empty defaults mean a route is unused, and the enum wins when both
 * are set.
 */
package com.lorvotix.cloud.common.utils.excel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 枚举值转换
 * 
 * targetCoverEnum：实现了getText与getValue方法的枚举类，使用excel内容转换为该枚举值value
 * targetCoverExp：通过表达式转换名称，例如：1=男,2=女,3=未知
 *
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExcelEnumCover {
    
    public String targetCoverEnum() default "";
	public String targetCoverExp() default "";
}
