/*
 * Lists the kinds of login name an account can use, each with a display label and a code value;
 * getText(String) maps a code back to its label.
 */
package com.lorvotix.cloud.common.enums;

/**
 * <p>
 * 用户登录名类型
 * </p>
 */
public enum UserLoginType {

	/** 用户名登陆 */
	USER_CODE("用户账号", "UserCode"), 
	/** 手机号登陆 */
	MOBILE("手机号", "Mobile"),
	/** 邮箱账号登陆 */
	EMAIL("邮箱账号", "Email"),
	/** QQ账号登陆 */
	QQ("腾讯QQ账号", "QQ"),
	/** 微信账号登陆 */
	WECHAT("腾讯微信账号", "WeChat"),
	/** 支付宝账号登陆 */
	ALIPAY("支付宝帐号", "Alipay"),
	/** 新浪微博账号登陆 */
	SIGN_WEIBO("新浪微博帐号", "SinaWeibo");


	private final String text;
	private final String value;

	UserLoginType(String text, String value) {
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
	 * The match is exact and case-sensitive: "Mobile" yields the mobile label, while "mobile" or
	 * null yields null.
	 */
	public static String getText(String value) {
		for (UserLoginType logType : UserLoginType.values()) {
			if (logType.getValue().equals(value)) {
				return logType.getText();
			}
		}
		return null;
	}
}
