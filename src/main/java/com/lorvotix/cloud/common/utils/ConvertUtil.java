package com.lorvotix.cloud.common.utils;

import java.util.Arrays;

/**
 * 类型转换器
 */
public class ConvertUtil {

    /**
     * Splits a comma-separated string; items are trimmed and empty ones dropped. A null string
     * gives an empty array.
     */
    public static String[] toStrArray(String str) {
        if (str == null) {
            return new String[0];
        }
        return Arrays.stream(str.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /**
     * Comma-separated ids to Long values (NumberFormatException for a non-number).
     */
    public static Long[] toLongArray(String str) {
        return Arrays.stream(toStrArray(str)).map(Long::valueOf).toArray(Long[]::new);
    }
}
