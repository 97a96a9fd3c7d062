/*
 * Two push states, each pairing a display text with its stored string value; the static lookup
 * maps a stored value back to its text.
 */
package com.lorvotix.cloud.admin.enums;

/**
 * 消息推送状态
 */
public enum MessagePushStatusEnum {

    NOT_PUSHED("未推送", "0"),

    PUSHED("已推送", "1");

    private String text;
    private String value;

    MessagePushStatusEnum(String text, String value) {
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
        // A linear scan: "1" yields PUSHED's text, while null or an unknown value returns null.
        for (MessagePushStatusEnum item : MessagePushStatusEnum.values()) {
            if (item.getValue().equals(value)) {
                return item.getText();
            }
        }
        return null;
    }
}
