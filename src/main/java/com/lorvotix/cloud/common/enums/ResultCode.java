package com.lorvotix.cloud.common.enums;

/**
 * 
 * 接口返回码
 * 
 * <br>
 * 
 * 错误类型：<br>
 * 0：请求成功 <br>
 * 10000-19999：参数错误 <br>
 * 20000-29999：业务错误 <br>
 * 40000-49999：账户类接口异常 <br>
 * 50000-59999：访问错误 <br>
 * 70000-79999：发送（短信、邮件、语音）及第三方接口错误 <br>
 * 80000-89999：加解密错误 <br>
 * 99999:系统错误 <br>
 */
public enum ResultCode {

	/** 0为请求成功 */
	SUCCESS(0, "请求成功"), 

	/** 请求参数错误 */
	PARAM_ERROR(10000, "参数错误"), 
	/** 请求参数缺失 */
	PARAM_NOT_COMPLETE(10001, "参数缺失"), 
	/** 请求参数类型错误 */
	PARAM_TYPE_ERROR(10002, "参数类型错误"), 
	/** 请求参数无效 */
	PARAM_IS_INVALID(10003, "参数无效"), 
	/** 请求参数为空 */
	PARAM_IS_BLANK(10004, "参数为空"), 

	/** 业务错误 */
    BUSINESS_ERROR(20000, "业务处理错误"), 
	/** 请求操作记录不存在 */
	RECORD_NOT_FOUND(20001, "记录不存在"), 
	/** 请求操作记录已存在 */
	RECORD_HAS_EXISTS(20002, "记录已存在"), 
	/** 间接关联数据存在，当前记录操作失败 */
	RECORD_HAS_RELATED_RECORDS(20003, "当前记录存在上下级关联记录"), 
	/** 数据处于某个状态，当前操作失败 */
	DATA_STATUS_IS_ABNORMAL(20004, "数据状态异常"), 
	/**
	 * New codes must fall in the range listed in the class comment for their group. 20009 stays
	 * within the 20000-29999 business range.
	 */
	DATABASE_OPERATION_FAIL(20009, "数据库操作失败"),

	/** 授权失败 */
	AUTHORIZE_ERROR(40000, "用户授权错误"), 
	/** 用户不存在 */
	USER_NOT_EXIST(40001, "用户不存在"), 
	/** 用户已存在 */
	USER_HAS_EXISTED(40002, "用户已存在"), 
	/** 账户被禁用 */
	USER_IS_DISABLED(40003, "账号被禁用"), 
	/** 用户名或密码错误 */
	USER_LOGIN_ERROR(40004, "账号或密码错误"),
	/** 用户未登录 */
	USER_NOT_LOGIN_IN(40005, "用户未登录，访问的路径需要验证，请登录"),
	/** 未经过验证的客户端 */
	ILLEGAL_CLIENT(40101, "非法的客户端"),
	/** 没有设置有效的redirect_uri */
	INVALID_REDIRECT_URI(40102, "没有设置有效的redirect_uri"),
	/** 无效的授权码 */
	INVALID_ACCESS_CODE(40103, "无效的授权码"),
	/** 无效的访问令牌 */
	INVALID_ACCESS_TOKEN(40104, "无效的访问令牌"),
	/** 不匹配的client */
	MISMATCHED_CLIENT(40105, "不匹配的客户端"),
	/** 无效的refresh token */
	INVALID_REFRESH_TOKEN(40106, "无效的refresh token"),
	/** 错误的access token */
	BAD_ACCESS_TOKEN(40107, "错误的访问令牌"),
	/** 错误的refresh token */
	BAD_REFRESH_TOKEN(40108, "错误的refresh token"),
	/** 无效的scope */
	INVALID_SCOPE(40109, "无效的scope"),
	/** IP被禁止访问 */
	IP_ACCESS_FORBIDDEN(40200, "当前IP被禁止访问"),

	/** 访问错误 */
	ACCESS_ERROR(50000, "访问错误"), 
	/** 用户未登录 */
	USER_NOT_LOGIN(50001, "用户未登录"), 
	/** 用户账号信息异常 */
	USER_ACCOUNT_ABNORMAL(50002, "用户账号信息异常"), 

	/** 远程调用错误 */
	REMOTE_CALL_ERROR(50003, "远程调用错误"),
	/** 邮件发送失败错误 */
	EMAIL_SEND_FAIL_FOR_SERVER(70001, "邮件发送失败，客户端邮件服务配置错误导致的与提供邮件发送的服务端交互出现问题"), 
	/**
	 * 70001 covers a mail server configuration problem and 70002 a bad or empty recipient; both
	 * stay in the 70000-79999 sending range.
	 */
	EMAIL_SEND_FAIL_FOR_CLIENT(70002, "邮件发送失败，客户端邮件配置正确，但还是发送失败，用户可能使用了无效邮箱或用户邮箱为空"),
	
	/** 微信接口调用异常 */
	WECHAT_INTERFACE_CALL_ABNORMAL(70101, "微信接口异常"),
	/** QQ接口调用异常 */
	QQ_INTERFACE_CALL_ABNORMAL(70102, "QQ接口调用异常"),
	/** 新浪接口调用异常 */
	SIGN_INTERFACE_CALL_ABNORMAL(70103, "新浪接口异常"),
	
	/** 短信服务接口调用异常 */
	MSG_SERVER_INTERFACE_CALL_ABNORMAL(70201, "短信服务接口调用异常"),
	/** 语音服务接口调用异常 */
	VOICE_SERVER_INTERFACE_CALL_ABNORMAL(70202, "语音服务接口调用异常"),
	/** OSS接口调用异常 */
	OSS_SERVER_INTERFACE_CALL_ABNORMAL(70203, "OSS接口调用异常"),

	/** 加解密错误 */
	ENCRYPT_AND_DECRYPT_ERROR(80000, "加解密错误"),
	/** 无效的签名 */
	INVALID_SIGNATURE(80001, "无效的签名"),
	/** 验证签名时错误 */
	CHECK_SIGNATURE_ERROR(80002, "验证签名时错误"),
	/** 加密失败 */
	ENCRYPT_FAIL(80003, "加密失败"),
	/** 解密失败 */
	DECRYPT_FAIL(80004, "解密失败"),
	/** 秘钥不正确 */
	SECRET_KEY_FAIL(80005, "秘钥不正确"),

    /** 系统错误 */
    SYSTEM_ERROR(99999, "系统错误");

	/**
	 * Held as Integer, but every constant passes a literal, so getCode can unbox it without a null
	 * check.
	 */
	private final Integer code;
	private final String message;

	/**
	 * Only the constants above call this, so each code and message is fixed when the enum is
	 * loaded.
	 */
	ResultCode(Integer code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * This is the number clients receive. getMessage returns the same fixed text for every use of
	 * a constant.
	 */
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
