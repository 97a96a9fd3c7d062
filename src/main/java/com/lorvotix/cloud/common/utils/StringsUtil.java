package com.lorvotix.cloud.common.utils;

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

/**
 * 字符串工具类
 */
public class StringsUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    private static final String DIGITS = "0123456789";

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    public static boolean equals(String str1, String str2) {
        return StringUtils.equals(str1, str2);
    }

    public static boolean equalsAnyIgnoreCase(String str, String... searchStrings) {
        return StringUtils.equalsAnyIgnoreCase(str, searchStrings);
    }

    /**
     * True when the path matches one of the Ant patterns (e.g. /api/captcha/**). A null path or
     * list matches nothing.
     */
    public static boolean matches(String path, List<String> patterns) {
        if (isEmpty(path) || patterns == null) {
            return false;
        }
        for (String pattern : patterns) {
            if (isNotEmpty(pattern) && PATH_MATCHER.match(pattern, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 随机码. type "0": letters and digits (like the guid 4O45g62Olp0v52P23t), "1": letters only,
     * "2": digits only (SMS codes).
     */
    public static String getRandomCode(int length, String type) {
        String chars = "2".equals(type) ? DIGITS : "1".equals(type) ? LETTERS : DIGITS + LETTERS;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 随机字符串 (16 letters and digits), used as a password salt: it keeps plain password + salt
     * well within BCrypt's 72 bytes.
     */
    public static String getNonceStr() {
        return getRandomCode(16, "0");
    }

    /**
     * 内部编码: the upper code followed by a new 6-digit segment, so that a LIKE 'code%' finds a
     * node and all its descendants.
     */
    public static String getInnerCode(String upperCode) {
        return (upperCode == null ? "" : upperCode) + getRandomCode(6, "2");
    }

    /**
     * Left-pads the string with '0' to the given length (a fixed-width inner code segment); a
     * longer string is returned unchanged.
     */
    public static String formatStrLen(String str, int length) {
        return StringUtils.leftPad(str == null ? "" : str, length, '0');
    }

    public static String capitalize(String str) {
        return StringUtils.capitalize(str);
    }

    public static String replaceEach(String text, String[] searchList, String[] replacementList) {
        return StringUtils.replaceEach(text, searchList, replacementList);
    }

    /**
     * 是否为http(s)://开头
     */
    public static boolean isHttp(String link) {
        return StringUtils.startsWithAny(link, "http://", "https://");
    }
}
