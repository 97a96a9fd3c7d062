/*
 * Pairs each operator category with a display label and a string code from "0" to "4".
 */
package com.lorvotix.cloud.logs.enums;

/**
 * 操作人类别
 */
public enum OperatorTypeEnum {
    OTHER("其他", "0"),
    WEB("Web端用户", "1"),
    MOBILE("手机端用户", "2"),
    WECHAT_MINI_PROGRAM("微信小程序用户", "3"),
    WECHAT_OFFICIAL("微信公众号用户", "4");

    private final String text;
    private final String value;

    OperatorTypeEnum(String text, String value) {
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
     * Returns the label for an exact code match, for example "2" gives the mobile-user label;
     * unmatched or null codes return null.
     */
    public static String getName(String value) {
        for (OperatorTypeEnum operatorTypeEnum : values()) {
            if (operatorTypeEnum.getValue().equals(value)) {
                return operatorTypeEnum.getText();
            }
        }
        return null;
    }

}
