/*
 * Pairs each account role's display label with its role string; getName maps a role string back to
 * its label by scanning the constants in order.
 */
package com.lorvotix.cloud.common.enums;

/**
 * 角色身份信息 
 * 
 */
public enum AuthRole {

	/**
	 * 实名用户
	 */
	PERSON("实名用户", "ROLE_PERSON"), 
	/**
	 * 企业用户
	 */
	COMPANY("企业用户", "ROLE_COMPANY");
	private final String text;
	private final String value;

	AuthRole(String text, String value) {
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
	 * Returns null when no constant matches, and also for a null argument, since equals(null) is
	 * false.
	 */
	public static String getName(String value) {
		for (AuthRole role : AuthRole.values()) {
			if (role.getValue().equals(value)) {
				return role.getText();
			}
		}
		return null;
	}
}
