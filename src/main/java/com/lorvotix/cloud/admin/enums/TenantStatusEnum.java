package com.lorvotix.cloud.admin.enums;

/**
 * 租户状态; DELETED ("-9") rows are never listed.
 */
public enum TenantStatusEnum {

    DELETED("已删除", "-9"),

    EXPIRED("已到期", "-1"),

    EFFECTIVE("生效中", "10");

    private String text;
    private String value;

    TenantStatusEnum(String text, String value) {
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
     * Returns the text for a stored value, or null when no constant matches.
     */
    public static String getText(String value) {
        for (TenantStatusEnum item : TenantStatusEnum.values()) {
            if (item.getValue().equals(value)) {
                return item.getText();
            }
        }
        return null;
    }
}
