/*
 * Maps each tenant-user binding state to a display text and a string code, and getText(String)
 * turns a stored code back into its text by scanning every constant.
 */
package com.lorvotix.cloud.admin.enums;

public enum  TenantUserBindStatusEnum {

    UNBOUND("已解绑", "-9"),

    REFUSED("已拒绝", "-2"),

    CANCELED("已取消", "-1"),

    TO_BE_CONFIRMED("待确认", "00"),

    BOUND("已绑定", "10");

    private String text;
    private String value;

    TenantUserBindStatusEnum(String text, String value) {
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
     * The match is exact on the string, so "00" returns the to-be-confirmed text, while "0", an
     * unknown code or null falls through to null.
     */
    public static String getText(String value) {
        for (TenantUserBindStatusEnum tenantUserBindStatusEnum : TenantUserBindStatusEnum.values()) {
            if (tenantUserBindStatusEnum.getValue().equals(value)) {
                return tenantUserBindStatusEnum.getText();
            }
        }
        return null;
    }
}
