/*
 * Lists login channels, with WEB as the only one; each constant pairs a display text with a fixed
 * code value.
 */
package com.lorvotix.cloud.common.enums;

/**
 * 用户登录来源渠道(其值在参数 system.login.verify.sources 中查找)
 */
public enum UserLoginSource {

	WEB("网页端", "WEB");

	private final String text;
	private final String value;

	UserLoginSource(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
