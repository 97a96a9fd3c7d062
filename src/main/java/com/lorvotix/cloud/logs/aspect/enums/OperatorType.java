/*
 * Each operator kind pairs a display text with a string code. Codes are turned back into text in
 * two ways: a read-only-in-practice ordered map built once at class load, and getName, which scans
 * the constants in turn.
 */
package com.lorvotix.cloud.logs.aspect.enums;

import java.util.LinkedHashMap;

/**
 * 操作人类型
 */
public enum OperatorType {

    /**
     * 其他
     */
    OTHER("其他", "0"),
    /**
     * 前台用户
     */
    FRONT("前台用户", "1"),
    /**
     * 后台用户
     */
    MANAGE("后台用户", "2"),
    /**
     * 手机端用户
     */
    MOBILE("手机端用户", "3"),
    /**
     * 微信小程序用户
     */
    WECHAT_MINI_PROGRAM("微信小程序用户", "4"),
    /**
     * 微信公众号用户
     */
    WECHAT_OFFICAL("微信公众号用户", "5");

    /**
     * Codes must stay unique, because a repeated code would overwrite the earlier entry in
     * operatorTypeMap while getName would still return the first match.
     */
    OperatorType(String text, String value) {
        this.text = text;
        this.value = value;
    }

    private final String text;
    private final String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /**
     * key为操作人类型码,value为操作人类型值
     */
    public static final LinkedHashMap<String, String> operatorTypeMap = new LinkedHashMap<>();

    static {

        // Insertion follows declaration order, so iterating the map yields codes "0" through "5"
        // in that order.
        for (OperatorType operatorType : OperatorType.values()) {
            operatorTypeMap.put(operatorType.getValue(), operatorType.getText());
        }

    }

    /**
     * 根据值返回名称
     *
     * @param val 值
     * @return 名称，未匹配时为null
     */
    public static String getName(String val) {
        // A null or unknown code matches no constant; for example, getName("7") returns null.
        for (OperatorType operatorType : OperatorType.values()) {
            if (operatorType.getValue().equals(val)) {
                return operatorType.getText();
            }
        }
        return null;
    }

}
