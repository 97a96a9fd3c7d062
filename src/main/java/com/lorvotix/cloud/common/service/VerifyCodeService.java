package com.lorvotix.cloud.common.service;

/**
 * 手机/邮箱验证码获取provider
 */
public interface VerifyCodeService {
    /**
     * 发送短信验证码接口
     *
     * @param username           登录账号
     * @param captcha            验证码
     * @param checkKey           验证码redis中key
     * @param useFor             验证码用途(注册、绑定、登录等)
     * @param templateParamGuid  短信参数guid
     * @param templateParamName  短信模板参数名
     */
    void sendMobileCode(String username, String captcha, String checkKey, String useFor, String templateParamGuid, String templateParamName);
    /**
     * 发送短信验证码接口
     *
     * @param mobileNumber       手机号
     * @param useFor             验证码用途(注册、绑定、登录等)
     * @param templateParamGuid  短信参数guid
     * @param templateParamName  短信模板参数名
     */
    void sendMobileCode(String mobileNumber, String useFor, String templateParamGuid, String templateParamName);
    /**
     * 发送邮箱验证码
     *
     * @param emailNumber       要获取验证码的邮箱
     * @param useFor            验证码用途(注册、绑定、登录等)
     * @param sendSubject       来源主题
     * @return: void
     */
    void sendEmailCode(String emailNumber, String useFor, String sendSubject);
}
