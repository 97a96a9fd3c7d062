/*
 * Pairs each business type with a display label and a numeric string code, from "0" (OTHER) to
 * "10" (FORCE).
 */
package com.lorvotix.cloud.logs.enums;

/**
 * 业务类型
 */
public enum BusinessTypeEnum {
    OTHER("其他", "0"),
    INSERT("新增", "1"),
    UPDATE("修改", "2"),
    DELETE("删除", "3"),
    GRANT("授权", "4"),
    EXPORT("导出", "5"),
    IMPORT("导入", "6"),
    SIGNIN("登入", "7"),
    SIGNUP("注册", "8"),
    SIGNOUT("登出", "9"),
    FORCE("强退", "10");

    private final String text;
    private final String value;

    BusinessTypeEnum(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /**
     * Searches the constants in a linear pass for an exact string match on the code and returns
     * its label. Codes are compared as text, so "05" matches nothing. An unknown or null code
     * returns null.
     */
    public static String getName(String value) {
        for (BusinessTypeEnum businessTypeEnum : values()) {
            if (businessTypeEnum.getValue().equals(value)) {
                return businessTypeEnum.getText();
            }
        }
        return null;
    }

}
