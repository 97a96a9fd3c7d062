/*
 * Holds the string codes kept in a host's status column: "1" means enabled and "0" means disabled.
 */
package com.lorvotix.cloud.devops.host.enums;

public enum HostStatusEnum {
    /**
     * 启用
     */
    ENABLED("1"),
    /**
     * 禁用
     */
    DISABLED("0");
    private String value;

    HostStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
