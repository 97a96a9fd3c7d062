package com.lorvotix.cloud.logs.aspect.enums;

import java.util.LinkedHashMap;

/**
 * 业务操作类型
 */
public enum BusinessType {

    /**
     * 其他
     */
    OTHER("其他", "0"),
    /**
     * 新增
     */
    INSERT("新增", "1"),
    /**
     * 修改
     */
    UPDATE("修改", "2"),
    /**
     * 删除
     */
    DELETE("删除", "3"),
    /**
     * 授权
     */
    GRANT("授权", "4"),
    /**
     * 导出
     */
    EXPORT("导出", "5"),
    /**
     * 导入
     */
    IMPORT("导入", "6"),
    /**
     * 登入
     */
    SIGNIN("登入", "7"),
    /**
     * 注册
     */
    SIGNUP("注册", "8"),
    /**
     * 登出
     */
    SIGNOUT("登出", "9"),
    /**
     * 强退
     */
    FORCE("强退", "10");

    /**
     * Each constant carries a display text and a string code. Codes must stay unique, because
     * businessTypeMap and getName both look entries up by code.
     */
    BusinessType(String text, String value) {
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
     * key为操作类型码,value为操作类型值
     */
    public static final LinkedHashMap<String, String> businessTypeMap = new LinkedHashMap<>();

    static {

        // This static block runs after all constants exist, so values() is complete. The map keeps
        // declaration order, and a duplicate code would overwrite the earlier text.
        for (BusinessType businessType : BusinessType.values()) {
            businessTypeMap.put(businessType.getValue(), businessType.getText());
        }

    }


    /**
     * 根据值返回名称
     *
     * @param val 值
     * @return 名称，未匹配时为null
     */
    public static String getName(String val) {
        // Codes are compared as strings, so "10" matches FORCE but " 10" does not. A null val
        // matches nothing and returns null.
        for (BusinessType businessType : BusinessType.values()) {
            if (businessType.getValue().equals(val)) {
                return businessType.getText();
            }
        }
        return null;
    }


}
