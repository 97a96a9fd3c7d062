/*
 * Names the purposes a verification code can serve, each with a label and a two-digit code value;
 * getText(String) looks a label up by that value.
 */
package com.lorvotix.cloud.common.enums;

/**
 * <p>
 * 验证码使用类型
 * </p>
 */
public enum VerifyCodeType {

	/** 用户注册 */
	REGISTER("账号注册验证码", "00"), 
	/** 用户绑定 */
	BINDING("账号绑定验证码", "10"),
	/** 用户登录 */
	LOGIN("账号登录验证码", "20"),
	/** 重置密码 */
	RESET_PASSWORD("密码重置验证码", "30"),
	/** 用户认证 */
	AUTHORIZATION("账号认证验证码", "40");


	private final String text;
	private final String value;

	VerifyCodeType(String text, String value) {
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
	 * The match is an exact string match, so "20" finds the login label but " 20" or null returns
	 * null.
	 */
	public static String getText(String value) {
		for (VerifyCodeType codeType : VerifyCodeType.values()) {
			if (codeType.getValue().equals(value)) {
				return codeType.getText();
			}
		}
		return null;
	}
}
