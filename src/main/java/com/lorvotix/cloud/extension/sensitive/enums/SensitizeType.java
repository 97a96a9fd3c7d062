package com.lorvotix.cloud.extension.sensitive.enums;

/**
 * 脱敏数据类型
 **/
public enum SensitizeType {

    /** 用户id */
    USER_ID,

    /** 中文名 */
    CHINESE_NAME,

    /** 身份证号 */
    ID_CARD,

    /** 座机号 */
    FIXED_PHONE,

    /** 手机号 */
    MOBILE_PHONE,

    /** 地址 */
    ADDRESS,

    /** 电子邮件 */
    EMAIL,

    /** 密码 */
    PASSWORD,

    /** 中国车牌，包含普通车辆、新能源车辆 */
    CAR_LICENSE,

    /** 银行卡 */
    BANK_CARD,

    /** IPV4 */
    IPV4,

    /** IPV6 */
    IPV6,

    /** 第一个字符脱敏 */
    FIRST_MASK;

}
