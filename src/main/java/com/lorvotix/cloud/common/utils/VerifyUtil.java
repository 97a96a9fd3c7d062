/*
 * Checks text formats with precompiled regexes, Quartz's cron parser and fastjson2's validators.
 * Each check returns false for null.
 */
package com.lorvotix.cloud.common.utils;

import com.alibaba.fastjson2.JSON;

import java.util.regex.Pattern;

import org.quartz.CronExpression;

/**
 * 校验工具类
 */
public class VerifyUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * 中国大陆手机号: 11 digits starting with 13-19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * A Quartz cron expression (seconds first, e.g. "0 0/5 * * * ?").
     */
    public static boolean isCron(String cron) {
        return cron != null && CronExpression.isValidExpression(cron);
    }

    /**
     * JSON object or array text.
     */
    public static boolean isJson(String json) {
        // Plain scalars such as "1" are rejected; only object or array text passes.
        return json != null && (JSON.isValidObject(json) || JSON.isValidArray(json));
    }
}
